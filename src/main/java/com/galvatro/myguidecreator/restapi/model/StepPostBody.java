/*
 * Step post request: tour id, type, title, description, image and screen ids, audio, settings,
 * URL, video id and order.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepPostBody {


    public int tour_id;
    public String step_type;
    public String step_title;
    public String step_description;
    public int step_image;
    public int step_screen;


    public String step_audio;
    public String step_audio_text;
    /**
     * step_settings is a string, so any structured settings must be encoded to text before
     * sending.
     */
    public String step_settings;
    public String step_url;
    public int step_video_id;
    public int step_order;


}
