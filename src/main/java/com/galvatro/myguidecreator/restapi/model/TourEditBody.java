/*
 * Tour edit request with int tour and image ids, plus title, type, URL, description and settings
 * as strings.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourEditBody {
    public int tour_id;
    public String tour_title;
    public String tour_type;
    public int tour_image;
    public String tour_url;
    public String tour_description;
    public String tour_settings;
}
