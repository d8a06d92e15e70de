package com.galvatro.myguidecreator.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class commonUtil {

    // Turns the REST client's request and response logging on or off.
    public static boolean isLogEnabled = true;

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
