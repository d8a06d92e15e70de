/*
 * Publish request carrying only the tour id as an int.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourPublishBody {


    public int tour_id;

}
