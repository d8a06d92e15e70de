/*
 * One Serializable tour list entry. Ids are ints, while is_locked, step_count and is_published are
 * strings, so counts and flags need parsing before numeric or boolean use.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;

public class TourListItem implements Serializable {

    public String tour_title;
    public int user_id;
    public int category_id;
    public int organization_id;
    public String tour_description;
    public int tour_id;
    public String tour_type;
    public String image_url;
    public String tour_url;
    public String type;
    public int tour_image;
    public String tour_settings;
    public String is_locked;
    public String step_count;
    public String is_published;
}
