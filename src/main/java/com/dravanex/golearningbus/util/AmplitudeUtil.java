/*
 * Event-name constants plus static wrappers that log an event to the shared Amplitude client,
 * either alone or with a JSON properties object.
 */
package com.dravanex.golearningbus.util;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

public class AmplitudeUtil {

    public static final String EVENT_LAUNCH_SUCCESSFULLY = "launch_successfully";
    public static final String APPLICATION_NAME = "application_name";
    public static final String OPEN_MY_GUIDE_APP_IS_ALREADY_INSTALL_IN_DEVICE = "open_my_guide_app_is_already_install_in_device";
    public static final String NAVIGATING_TO_INSTALL_MY_GUIDE_APP = "navigating_to_install_my_guide_app";

    public static void logAmplitudeEvent(String eventName) {
        Amplitude.getInstance().logEvent(eventName);
    }

    /**
     * The properties object goes to the client unchanged. Both wrappers rely on the instance that
     * SalesUApplication.onCreate initializes.
     */
    public static void logAmplitudeEvent(String eventName, JSONObject eventProperties) {
        Amplitude.getInstance().logEvent(eventName, eventProperties);
    }
}
