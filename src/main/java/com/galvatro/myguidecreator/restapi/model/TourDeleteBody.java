/*
 * Tour delete request carrying tour_id as a string, unlike the publish and unlock bodies, which
 * use int.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourDeleteBody {

    public String tour_id;
}
