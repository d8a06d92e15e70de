/*
 * Tour post reply: status code, error flag, messages and a TourPostData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourPostApiResponse {


    public int code;
    public TourPostData data;
    public boolean error;
    public String[] message;

}
