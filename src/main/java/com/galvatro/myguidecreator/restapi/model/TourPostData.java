/*
 * Wrapper whose only field is the TourPostTour returned after posting.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourPostData {


    public TourPostTour tour;

}
