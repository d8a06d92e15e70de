package com.galvatro.myguidecreator;

import android.app.Activity;
import android.content.Intent;

public class MyGuideSDK {

    /**
     * Starts the service that shows the floating MyGuide icon on the host's activities.
     */
    public static void launchMyGuideIcon(Activity activity) {
        activity.startService(new Intent(activity, FloatingViewService.class));
    }
}
