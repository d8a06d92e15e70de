/*
 * Image upload reply: status code, error flag, messages and a StepImageUploadData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepImageUploadApiResponse {


    public int code;
    public StepImageUploadData data;
    public boolean error;
    public String[] message;

}
