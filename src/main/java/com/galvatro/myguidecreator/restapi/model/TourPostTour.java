/*
 * Tour record returned after posting a tour.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourPostTour {

    public String image_url;
    /**
     * tour_id is the only int field. Every other value, including ids, counts, flags and dates, is
     * a string, so callers must parse before numeric use, and a tour_id that does not fit an int
     * makes parsing fail.
     */
    public int tour_id;
    public String category_title;
    public String tour_type;
    public String organization_id;
    public String tour_title;
    public String image_path;
    public String thumbnail_path;
    public String user_first_name;
    public String user_id;
    public String category_id;
    public String tour_thumbnail;
    public String user_last_name;
    public String application_id;
    public String step_count;
    public String is_published;
    public String tour_order;
    public String tour_settings;
    public String is_active;
    public String tour_url;
    public String is_private;
    public String user_email;
    public String is_locked;
    public String creator_id;
    public String creation_date;
    public String tour_image;
    public String tour_description;
    public String thumbnail_url;
    public String modification_date;

}
