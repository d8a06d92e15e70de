/*
 * Maps one organization record from JSON, and each field is bound to its key by @SerializedName.
 * The keys mix snake case such as image_path with camel case such as homePage, so the annotation
 * value decides the JSON key and the Java name can be changed freely. The class is Serializable,
 * so instances can also go through Java serialization. Nothing here checks values or links fields
 * to one another.
 */
package com.galvatro.myguidecreator.restapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Organization implements Serializable {

    /**
     * id is a primitive int, so a missing or null id leaves 0. organizationId is a separate string
     * key.
     */
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("image_path")
    @Expose
    public String imagePath;
    @SerializedName("role")
    @Expose
    public String role;
    @SerializedName("settings")
    @Expose
    public String settings;
    @SerializedName("organization_id")
    @Expose
    public String organizationId;
    /**
     * is_active, is_suspend and is_verified are strings, so callers compare text. A JSON boolean
     * or number is read into them as its text form, for example true becomes "true".
     */
    @SerializedName("is_active")
    @Expose
    public String isActive;
    @SerializedName("is_suspend")
    @Expose
    public String isSuspend;
    @SerializedName("is_verified")
    @Expose
    public String isVerified;
    @SerializedName("creation_date")
    @Expose
    public String creationDate;
    @SerializedName("modification_date")
    @Expose
    public String modificationDate;
    @SerializedName("bucket")
    @Expose
    public String bucket;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("about")
    @Expose
    public String about;
    @SerializedName("image_id")
    @Expose
    public String imageId;
    @SerializedName("orgkey")
    @Expose
    public String orgkey;
    @SerializedName("homePage")
    @Expose
    public String homePage;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a map, a list, a
     * string or a double. The caller must check its runtime type before use; customDomain works
     * the same way.
     */
    @SerializedName("shareChannelsEnabled")
    @Expose
    public Object shareChannelsEnabled;
    /**
     * Boolean wrappers like this stay null when the key is absent, so unboxing one without a null
     * check throws NullPointerException.
     */
    @SerializedName("memberPay")
    @Expose
    public Boolean memberPay;
    @SerializedName("hostName")
    @Expose
    public String hostName;
    @SerializedName("showSubBrandOnLogin")
    @Expose
    public Boolean showSubBrandOnLogin;
    @SerializedName("currentTodaysLearning")
    @Expose
    public String currentTodaysLearning;
    @SerializedName("isOnboardingConfigurable")
    @Expose
    public Boolean isOnboardingConfigurable;
    @SerializedName("showOnboarding")
    @Expose
    public Boolean showOnboarding;
    @SerializedName("isOpen")
    @Expose
    public Boolean isOpen;
    @SerializedName("isRegistrable")
    @Expose
    public Boolean isRegistrable;
    @SerializedName("customDomain")
    @Expose
    public Object customDomain;
    @SerializedName("coBrandingLogo")
    @Expose
    public String coBrandingLogo;
    @SerializedName("imageUrl")
    @Expose
    public String imageUrl;
    @SerializedName("bannerUrl")
    @Expose
    public String bannerUrl;
    /**
     * The lists start as null and stay null unless their key is present. quarters holds raw
     * Objects of any JSON shape.
     */
    @SerializedName("quarters")
    @Expose
    public List<Object> quarters = null;
    @SerializedName("enableAnalyticsReporting")
    @Expose
    public Boolean enableAnalyticsReporting;
    @SerializedName("enableRoleBasedAuthorization")
    @Expose
    public Boolean enableRoleBasedAuthorization;
    @SerializedName("fromAddress")
    @Expose
    public String fromAddress;
    @SerializedName("onboardingStepsNames")
    @Expose
    public List<String> onboardingStepsNames = null;
    @SerializedName("readableCardTypes")
    @Expose
    public List<String> readableCardTypes = null;
}
