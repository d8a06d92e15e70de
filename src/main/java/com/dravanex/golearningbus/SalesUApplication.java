/*
 * Sets up the whole process in onCreate. It builds the Dagger component with a module bound to
 * this application, then starts the shared Amplitude client with the app's key. A JVM system
 * property can redirect that client to another server. Finally it builds the MyGuide SDK from its
 * write key and web URL.
 */
package com.dravanex.golearningbus;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.galvatro.myguidecreator.util.MyGuideApplication;

public class SalesUApplication extends Application {

    // JVM property naming an analytics server to upload to in place of the client's own.
    public static final String AMPLITUDE_SERVER_URL_PROPERTY = "amplitude.server.url";

    private ApplicationComponent mApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first, so the component is ready before any other onCreate work and before
        // components reach it through getApplicationModule.
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key));
        // Read only after initialize, so the override applies to the configured shared client.
        // When the property is unset, the client keeps its default server.
        String amplitudeServerUrl = System.getProperty(AMPLITUDE_SERVER_URL_PROPERTY);
        if (amplitudeServerUrl != null) {
            Amplitude.getInstance().setServerUrl(amplitudeServerUrl);
        }

        new MyGuideApplication.Builder(this, getString(R.string.myguide_write_key),
                getString(R.string.myguide_web_url)).build();
    }

    /**
     * Returns the component built in onCreate. It is null if called before onCreate has run.
     */
    public ApplicationComponent getApplicationModule() {
        return mApplicationComponent;
    }
}
