/*
 * Login result data: a token bound to the JSON key token, and the user object.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogInData {

    @SerializedName("token")
    @Expose
    public String token;
    public User user;

}
