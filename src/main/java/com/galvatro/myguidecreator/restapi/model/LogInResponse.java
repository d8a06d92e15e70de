/*
 * Login reply envelope: status code, error flag, messages and a LogInData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class LogInResponse {
    public int code;
    public LogInData data;
    public boolean error;
    public String[] message;
}
