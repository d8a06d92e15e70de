/*
 * Builds a device label from the manufacturer and model, joined by a space.
 */
package com.dravanex.golearningbus.util;

import android.os.Build;

public class JavaUtil {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
