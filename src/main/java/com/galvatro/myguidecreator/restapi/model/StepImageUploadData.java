/*
 * Uploaded image result: its stored path as text and its int id.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepImageUploadData {


    public String image_path;
    public int image_id;


}
