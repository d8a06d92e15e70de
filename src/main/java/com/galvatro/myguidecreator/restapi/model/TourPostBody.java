/*
 * Tour post request. category_id is an int, while tour_image and is_private are sent as strings.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourPostBody {


    public String tour_title;
    public String tour_type;
    public String tour_image;
    public String tour_url;
    public int category_id;
    public String tour_description;
    public String is_private;
    public String tour_settings;

}
