/*
 * Step post reply: status code, error flag, messages and a StepPostData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepPostApiResponse
{
    public int code;
    public StepPostData data;
    public boolean error;
    public String[] message;

}
