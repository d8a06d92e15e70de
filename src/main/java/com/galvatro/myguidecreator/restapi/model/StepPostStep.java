/*
 * Step record returned after posting a step, with every field, ids and order included, held as a
 * string.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepPostStep {


    public String step_audio_text;
    public String image_path;
    public String tour_id;
    public String thumbnail_url;
    public String step_description;
    public String step_settings;
    public String step_type;
    public String step_title;
    public String step_screen;
    public String organization_id;
    public String step_image;
    public String step_thumbnail;
    public String screen_path;
    public String creation_date;
    public String step_audio;
    public String step_video_url;
    /**
     * step_order and step_id are strings here, although StepPostBody sends step_order as an int,
     * so numeric comparisons need parsing first.
     */
    public String step_order;
    public String step_id;
    public String step_url;
    public String application_id;
    public String thumbnail_path;
    public String step_video;
    public String screen_url;
    public String image_url;
    public String video_path;

}
