/*
 * Serializable set of media references for a tour: video, pdf, ppt and gify strings.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;

public class TourMediaFile implements Serializable {


    public String video;
    public String pdf;
    public String ppt;
    public  String gify;
}
