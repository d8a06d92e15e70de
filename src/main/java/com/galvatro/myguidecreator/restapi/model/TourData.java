/*
 * Serializable wrapper whose only field is the Tour in a reply.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;

public class TourData implements Serializable{


    public Tour tour;
}
