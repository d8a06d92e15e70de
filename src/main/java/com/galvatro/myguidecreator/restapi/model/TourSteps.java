/*
 * One Serializable tour step holding its id, title, description, audio, audio text, image and
 * screen URLs, and settings, all as strings.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;

public class TourSteps implements Serializable{


    public String screen_url;
    public String step_id;
    public String image_url;
    public String step_audio_text;
    public String step_description;
    public String step_title;
    public String step_settings;
    public String step_audio;


}
