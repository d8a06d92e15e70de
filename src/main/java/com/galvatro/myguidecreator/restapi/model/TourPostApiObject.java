/*
 * Package-private tour reply with error flag, messages and TourPostData, but no status code.
 */
package com.galvatro.myguidecreator.restapi.model;

class TourPostApiObject {

    public boolean error;
    public String[] message;
    public TourPostData data;

}
