/*
 * Holds one custom tab's settings: id, label, position index, type string, URL and an integer
 * icon; nothing here checks that type matches one of the four TYPE_ constants.
 */
package com.galvatro.myguidecreator.restapi.model;

/**
 * Package-private, so only code in this model package can use it.
 */
class CustomTabConfig {

    public static final String TYPE_PDF = "PDF";
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_SLIDESHOW = "Slideshow";
    public static final String TYPE_GIPHY = "Giphy";

    public String id;
    public String label;
    public int index;
    public String type;
    public String url;
    public int icon;
}
