/*
 * Serializable tour with id, title and published flag as strings, plus its list of steps and list
 * of media files.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;
import java.util.List;

public class Tour  implements Serializable  {


    public String is_published;
    public String tour_id;
    public List<TourSteps> steps;
    public String tour_title;
    public List<TourMediaFile> media_files;


}
