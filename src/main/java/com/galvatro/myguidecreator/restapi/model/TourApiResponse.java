/*
 * Serializable tour reply with error flag, messages and TourData; unlike most replies here, it has
 * no code field.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.io.Serializable;

public class TourApiResponse implements Serializable {

    public boolean error;
    public String[] message;
    public TourData data;

}
