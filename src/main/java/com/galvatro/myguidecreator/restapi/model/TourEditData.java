/*
 * Wrapper whose only field is the edited TourEdit record.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourEditData {

    public TourEdit tour;

}
