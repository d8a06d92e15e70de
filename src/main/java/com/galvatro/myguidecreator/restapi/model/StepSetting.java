/*
 * Holds a step's drawing settings as mapped by Gson: device and canvas sizes, a scale factor,
 * title text, position and color, opacity, patch image URLs, a list of shapes and a list of
 * highlighted areas. Private fields are reached through getter and setter pairs that store and
 * return values unchanged. highlightedArea is a public field with no accessor. Device and canvas
 * sizes are kept as separate values, and nothing here converts between them or applies the scale
 * factor.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StepSetting {

    /**
     * opacity is an Integer, so a fractional JSON number such as 0.5 makes parsing fail rather
     * than being rounded. It is null when the key is absent.
     */
    @SerializedName("opacity")
    @Expose
    private Integer opacity;
    /**
     * Device sizes, canvas sizes and the scale factor are Double wrappers, so each may be null and
     * needs a check before arithmetic.
     */
    @SerializedName("device_height")
    @Expose
    private Double deviceHeight;
    @SerializedName("title_position")
    @Expose
    private String titlePosition;
    @SerializedName("device_scale_factor")
    @Expose
    private Double deviceScaleFactor;
    @SerializedName("canvas_height")
    @Expose
    private Double canvasHeight;
    @SerializedName("canvas_width")
    @Expose
    private Double canvasWidth;
    /**
     * shapeList starts null and stays null when shape_list is absent, so getShapeList can return
     * null and callers must check before iterating.
     */
    @SerializedName("shape_list")
    @Expose
    private List<ShapeList> shapeList = null;
    @SerializedName("patch_image_url")
    @Expose
    private String patchImageUrl;
    @SerializedName("device_model")
    @Expose
    private String deviceModel;
    @SerializedName("device_width")
    @Expose
    private Double deviceWidth;
    @SerializedName("patch_image_padded_url")
    @Expose
    private String patchImagePaddedUrl;

    /**
     * title_text_color is a nested object type built by Gson, null when the key is absent.
     */
    @SerializedName("title_text_color")
    @Expose
    private TitleTextColor titleTextColor;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Unlike shapeList, this list starts empty, so an absent key leaves an empty list. An explicit
     * JSON null still replaces it with null.
     */
    @SerializedName("highlightedArea")
    @Expose
    public List<HighlightedArea> highlightedArea = new ArrayList<HighlightedArea>();

    public Double getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(Double canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public Double getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(Double canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public Double getDeviceHeight() {
        return deviceHeight;
    }

    public void setDeviceHeight(Double deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    public void setDeviceScaleFactor(Double deviceScaleFactor) {
        this.deviceScaleFactor = deviceScaleFactor;
    }

    public Double getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(Double deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public String getPatchImagePaddedUrl() {
        return patchImagePaddedUrl;
    }

    public void setPatchImagePaddedUrl(String patchImagePaddedUrl) {
        this.patchImagePaddedUrl = patchImagePaddedUrl;
    }

    public String getPatchImageUrl() {
        return patchImageUrl;
    }

    public void setPatchImageUrl(String patchImageUrl) {
        this.patchImageUrl = patchImageUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<ShapeList> getShapeList() {
        return shapeList;
    }

    /**
     * Stores the given list by reference; null is accepted.
     */
    public void setShapeList(List<ShapeList> shapeList) {
        this.shapeList = shapeList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TitleTextColor getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(TitleTextColor titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }
}
