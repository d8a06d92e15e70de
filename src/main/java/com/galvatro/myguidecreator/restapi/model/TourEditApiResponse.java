/*
 * Edit reply envelope: status code, error flag, messages and a TourEditData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourEditApiResponse {


    public int code;
    public TourEditData data;
    public boolean error;
    public String[] message;

}
