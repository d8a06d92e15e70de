/*
 * Token reply envelope: status code, error flag, messages and a TokenApiData payload.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TokenApiResponse {


    public int  code;
    public TokenApiData data;
    public boolean error;
    public String[] message;

}
