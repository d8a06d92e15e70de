/*
 * Access and refresh token pair carried in a token reply's data.
 */
package com.galvatro.myguidecreator.restapi.model;

public class TokenApiData {


    public String  accesstoken;
    public String  refreshtoken;

}
