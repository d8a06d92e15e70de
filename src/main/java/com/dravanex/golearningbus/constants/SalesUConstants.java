package com.dravanex.golearningbus.constants;

public class SalesUConstants {

    // The web store's app-details link; the package name follows.
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    // Preference key of the flag that the ad-free item was bought.
    public static final String IS_USER_ALREADY_PURCHASE_ITEM = "is_user_already_purchase_item";
}
