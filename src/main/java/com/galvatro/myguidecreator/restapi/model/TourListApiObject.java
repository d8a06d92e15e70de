/*
 * Tour list reply with error flag, messages, the tour list and a CDN signature.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TourListApiObject {

    public boolean error;
    public String[] message;
    public TourListItemList data;
    public String cdn_signature;

}
