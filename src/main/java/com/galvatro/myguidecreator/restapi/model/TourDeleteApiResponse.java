/*
 * Tour deletion reply with status code, error flag and messages, but no data payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourDeleteApiResponse {


    public int code;
    public boolean error;
    public String[] message;

}
