/*
 * Holds a user record that Gson builds from login responses and that the session store turns back
 * into JSON, with each field bound to one JSON key. Serializable also lets the object be passed by
 * standard Java serialization.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    /**
     * Reading accepts either a "name" or a "fullName" key, while writing always uses "name".
     */
    @SerializedName(value = "name", alternate = "fullName")
    public String name;

    public String handle;

    public String email;

    public String password;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("last_name")
    public String lastName;

    @Expose
    @SerializedName("user_email")
    public String userEmail;

    @Expose
    @SerializedName("refreshtoken")
    public String refreshtoken;

    @Expose
    @SerializedName("settings")
    public String settings;

    @Expose
    @SerializedName("cdn_signature")
    public String cdnSignature;

    /**
     * Flag-like int fields such as this one read as 0 when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("mandatory_pass_change")
    public int mandatoryPassChange;

    @Expose
    @SerializedName("keep_login")
    public int keepLogin;

    @Expose
    @SerializedName("modification_date")
    public String modificationDate;

    @Expose
    @SerializedName("is_paid")
    public int isPaid;

    @Expose
    @SerializedName("organization")
    public Organization organization;

    @Expose
    @SerializedName("image_id")
    public String imageId;

    @Expose
    @SerializedName("cdn_signature_expiry")
    public int cdnSignatureExpiry;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("user_key")
    public String userKey;

    /**
     * After login this token becomes the access-token header for later API calls, and the saved
     * copy in AppSessionManager keeps it across restarts.
     */
    @Expose
    @SerializedName("accesstoken")
    public String accesstoken;

    @Expose
    @SerializedName("is_verified")
    public String isVerified;

    @Expose
    @SerializedName("organization_id")
    public String organizationId;

    @Expose
    @SerializedName("org_role_id")
    public String orgRoleId;

    @Expose
    @SerializedName("relation_id")
    public String relationId;

    @Expose
    @SerializedName("is_suspend")
    public String isSuspend;

    @Expose
    @SerializedName("creation_date")
    public String creationDate;

    /**
     * Elements are typed as Object, so Gson fills the list with its default mapping of JSON values
     * such as maps, strings and doubles. The field stays null when the key is missing.
     */
    @Expose
    @SerializedName("app_access")
    public List<Object> appAccess = null;

}
