/*
 * Describes one drawn shape and its instruction text, read from or written to JSON through Gson.
 * Each private field is tied to a JSON key by @SerializedName and reached only through plain
 * getter and setter pairs, which neither check nor convert values. Numeric fields are Double and
 * isSelectedShape is Boolean, so any of them is null when its key is missing, and callers must
 * check before unboxing. Geometry is stored as start_x and start_y together with right, bottom,
 * width and height, and the class does nothing to keep these consistent with one another.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShapeList {

    @SerializedName("cta")
    @Expose
    private String cta;
    /**
     * The color fields use nested types that Gson builds from JSON objects under these keys; each
     * is null if its key is absent.
     */
    @SerializedName("instruction_background_color")
    @Expose
    private InstructionBackgroundColor instructionBackgroundColor;
    @SerializedName("instruction_text_color")
    @Expose
    private InstructionTextColor instructionTextColor;
    @SerializedName("instruction_text")
    @Expose
    private String instructionText;
    /**
     * The JSON key isSelectedShape is camel case, while most keys here are snake case. Renaming
     * the field keeps the mapping; changing the annotation value breaks it.
     */
    @SerializedName("isSelectedShape")
    @Expose
    private Boolean isSelectedShape;
    /**
     * start_x pairs with start_y. right and bottom are stored values, not derived from start plus
     * width or height, so setting one leaves the others unchanged.
     */
    @SerializedName("start_x")
    @Expose
    private Double startX;
    @SerializedName("right")
    @Expose
    private Double right;
    @SerializedName("instruction_text_alignment")
    @Expose
    private String instructionTextAlignment;
    @SerializedName("shape_type")
    @Expose
    private String shapeType;
    @SerializedName("stroke_color")
    @Expose
    private StrokeColor strokeColor;
    @SerializedName("stroke_type")
    @Expose
    private String strokeType;
    /**
     * tooltipHeight is camel case in JSON, unlike the snake case instruction keys.
     */
    @SerializedName("tooltipHeight")
    @Expose
    private Double tooltipHeight;
    @SerializedName("start_y")
    @Expose
    private Double startY;
    @SerializedName("instruction_font")
    @Expose
    private String instructionFont;
    /**
     * angle is a plain Double with no unit or range check.
     */
    @SerializedName("angle")
    @Expose
    private Double angle;
    @SerializedName("bottom")
    @Expose
    private Double bottom;
    @SerializedName("width")
    @Expose
    private Double width;
    @SerializedName("height")
    @Expose
    private Double height;

    /**
     * Each accessor returns or replaces its field directly, with no copying, defaulting or null
     * handling.
     */
    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Double getBottom() {
        return bottom;
    }

    public void setBottom(Double bottom) {
        this.bottom = bottom;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public InstructionBackgroundColor getInstructionBackgroundColor() {
        return instructionBackgroundColor;
    }

    public void setInstructionBackgroundColor(InstructionBackgroundColor instructionBackgroundColor) {
        this.instructionBackgroundColor = instructionBackgroundColor;
    }

    public String getInstructionFont() {
        return instructionFont;
    }

    public void setInstructionFont(String instructionFont) {
        this.instructionFont = instructionFont;
    }

    public String getInstructionTextAlignment() {
        return instructionTextAlignment;
    }

    public void setInstructionTextAlignment(String instructionTextAlignment) {
        this.instructionTextAlignment = instructionTextAlignment;
    }

    public InstructionTextColor getInstructionTextColor() {
        return instructionTextColor;
    }

    public void setInstructionTextColor(InstructionTextColor instructionTextColor) {
        this.instructionTextColor = instructionTextColor;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    /**
     * Returns the Boolean wrapper, so an absent isSelectedShape yields null rather than false.
     */
    public Boolean getIsSelectedShape() {
        return isSelectedShape;
    }

    public void setIsSelectedShape(Boolean isSelectedShape) {
        this.isSelectedShape = isSelectedShape;
    }

    public Double getStartX() {
        return startX;
    }

    public void setStartX(Double startX) {
        this.startX = startX;
    }

    public Double getRight() {
        return right;
    }

    public void setRight(Double right) {
        this.right = right;
    }

    /**
     * shapeType and strokeType are free text, and no set of allowed values is enforced here.
     */
    public String getShapeType() {
        return shapeType;
    }

    public void setShapeType(String shapeType) {
        this.shapeType = shapeType;
    }

    public StrokeColor getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(StrokeColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(String strokeType) {
        this.strokeType = strokeType;
    }

    public Double getTooltipHeight() {
        return tooltipHeight;
    }

    public void setTooltipHeight(Double tooltipHeight) {
        this.tooltipHeight = tooltipHeight;
    }

    public Double getStartY() {
        return startY;
    }

    public void setStartY(Double startY) {
        this.startY = startY;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }
}
