/*
 * Describes one highlighted rectangle: its position and size mapped to JSON keys, plus the window
 * size it was measured against.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Each numeric field starts at zero, so when a JSON key is absent Gson leaves that field at zero.
 */
public class HighlightedArea implements Serializable{

    @SerializedName("height")
    @Expose
    public float mHeight=0f;
    @SerializedName("left")
    @Expose
    public double mLeft=0;
    @SerializedName("top")
    @Expose
    public float mTop=0f;
    @SerializedName("width")
    @Expose
    public double mWidth=0;
    @SerializedName("windowHeight")
    @Expose
    public float mWindowHeight=0f;
    @SerializedName("windowWidth")
    @Expose
    public float mWindowWidth=0f;

    public String sourceToken;
}
