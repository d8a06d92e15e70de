/*
 * Tour record from an edit reply: ids, flags, order, counts and dates are ints, while titles,
 * URLs, names, settings and paths are strings.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourEdit {
    public String category_title;
    /**
     * creation_date and modification_date are int, so a non-numeric date string or a number beyond
     * int range makes parsing fail.
     */
    public int creation_date;
    public int category_id;
    public int creator_id;
    public int tour_id;
    public int tour_thumbnail;
    public int user_id;
    public String image_url;
    public int tour_image;
    public int tour_order;
    public int is_active;
    public String tour_url;
    public String tour_type;
    public int is_private;
    public int is_locked;
    public int organization_id;
    public String tour_description;
    public String tour_settings;
    public int is_published;
    public String user_last_name;
    public String thumbnail_url;
    public String user_email;
    public String image_path;
    public int step_count;
    public String tour_title;
    public String user_first_name;
    public int modification_date;
    public int  application_id;
    public String thumbnail_path;

}
