/*
 * Starts the SDK for a host app. The Builder checks its inputs, and the private constructor hooks
 * activity lifecycle callbacks, sets up the cloud client and session store, and then logs in.
 * Login signs a JWT carrying the write key, sends it to the cloud, stores the returned user and
 * switches the API client from the JWT header to the user's access token. After login and on each
 * resume, the floating guide icon is shown except on the SDK's own home and detail screens, and it
 * is hidden on pause. Failed logins retry with a growing delay.
 */
package com.galvatro.myguidecreator.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galvatro.myguidecreator.FloatingViewService;
import com.galvatro.myguidecreator.MyGuideSDK;
import com.galvatro.myguidecreator.OverlayViewService;
import com.galvatro.myguidecreator.feature.details.activity.MGGuideDetailActivity;
import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;
import com.galvatro.myguidecreator.restapi.api.GuidemeCloudImpl;
import com.galvatro.myguidecreator.restapi.model.LogInBody;
import com.galvatro.myguidecreator.restapi.model.LogInData;
import com.galvatro.myguidecreator.restapi.model.LogInResponse;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class MyGuideApplication {

    /**
     * Static so other SDK classes can reach the cloud client. It is set in the constructor.
     */
    public static GuidemeCloudImpl mCloud; // Object for Service class
    private AppSessionManager appSessionManager;

    /**
     * The last activity created, used after login to launch the floating icon. It stays null until
     * some activity is created after construction.
     */
    private Activity mActvity;
    View.OnClickListener listener;

    private long activityStopId = 0;
    private static String mOrganizationId;
    /**
     * Filled from the login response and static so other classes can read it. It is null until a
     * login succeeds.
     */
    public static String mCDNSignature;
    private LogInData mLogInData;
    /**
     * Milliseconds to wait before the next login retry. It starts at one second.
     */
    private long mLoginRetryDelay = 1000;

    /**
     * Private so instances come only from Builder.build(), which has already checked the context,
     * the INTERNET permission and the write key.
     */
    private MyGuideApplication(Application application, String writeKey, String applicationURL) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActvity = activity;
                // Any leftover view carrying the floating-view id is removed from the new
                // activity's root, so only the floating service decides when the icon appears.
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                View view = viewGroup.findViewById(FloatingViewService.FLOATING_VIEW_ID);
                if (view != null) {
                    viewGroup.removeView(view);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // OverlayViewService tracks the activity in front through these static fields.
                OverlayViewService.mActivity = activity;
                OverlayViewService.isActivityStopped = false;
                Log.e("Activity", "onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                OverlayViewService.mActivity = activity;
                if (FloatingViewService.getServiceObject() != null) {
                    // The SDK's own home dialog and guide detail screens never get the floating
                    // icon shown here.
                    if (!(activity instanceof MGHomeDialogActivity) && !(activity instanceof MGGuideDetailActivity)) {
                        FloatingViewService.getServiceObject().showView();
                    }
                }
                Log.e("Activity", "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e("Activity", "onActivityPaused");
                if (FloatingViewService.getServiceObject() != null) {
                    // Hiding on pause and showing on resume keeps the icon tied to whichever
                    // activity is in front.
                    FloatingViewService.getServiceObject().hideView();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e("Activity", "onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e("Activity", "onActivityDestroyed");
            }
        });


        // The cloud client and session store must exist before createJWT, because it starts the
        // login that uses both.
        mCloud = GuidemeCloudImpl.getInstance(application);
        appSessionManager = new AppSessionManager(application.getApplicationContext());
        createJWT(writeKey, applicationURL);
    }

    /**
     * Walks the view tree depth first. For each leaf view it reads View's hidden mListenerInfo
     * field by reflection and logs when any field of that object holds a touch or click listener.
     * A reflection failure on one child is swallowed, and the loop moves on to the next child.
     */
    private void setTouchListener(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View viewChild = viewGroup.getChildAt(i);
            viewGroup.getChildAt(i);

            try {
                if (viewChild instanceof ViewGroup) {
                    // Groups without children are skipped. Groups themselves are never inspected
                    // for listeners, only leaves are.
                    if (((ViewGroup) viewChild).getChildCount() > 0)
                        setTouchListener(viewChild);
                } else {
                    Class<?> viewClass = null;
                    viewClass = Class.forName("android.view.View");

                    Field field = viewClass.getDeclaredField("mListenerInfo");

                    if (field != null) {
                        field.setAccessible(true);
                    }

                    Object obj = field.get(viewChild);

                    Class<?> listenClass = null;
                    listenClass = Class.forName("android.view.View$ListenerInfo");
                    Field[] fs = listenClass.getDeclaredFields();

                    for (int j = 0; j < fs.length; j++) {
                        if (fs[j] != null && obj != null) {
                            if (fs[j].get(obj) instanceof View.OnTouchListener) {
                                Log.e("Touch listner", "Touch listener found");
                            } else if (fs[j].get(obj) instanceof View.OnClickListener) {
                                Log.e("Touch OnClickListener", "OnClickListener listener found");
                            }
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a JWT whose header sets typ to JWT and whose only claim is org_key, set to the write
     * key, and then starts login with it. applicationURL must be non-null here, because Builder
     * does not check it.
     */
    private void createJWT(String writeKey, String applicationURL) {
        // The signing key is the Base64-encoded application URL
        String encodedString = Base64.encodeToString(applicationURL.getBytes(), Base64.DEFAULT);
        //Let's set the JWT Claim
        HashMap<String, Object> claims = new HashMap<>();
        claims.put("org_key", writeKey);

        Map<String, Object> header = new HashMap<>();
        header.put("typ", "JWT");
        String jwtToken = Jwts.builder()
                .setHeader(header)
                .setClaims(claims)
                .signWith(SignatureAlgorithm.HS256, encodedString)
                .compact();
        Timber.d("===========");
        Timber.e("===========");
        Timber.d("===========");

        if (jwtToken != null && !jwtToken.isEmpty()) {
            getLoginUserAccessToken(jwtToken);
        }
    }


    /**
     * Logs in by JWT alone. The body carries an empty email and password and a fixed token text,
     * and the org key travels in the JWT header. The request runs on a new thread, and results
     * arrive on the main thread, so the callbacks may touch views and post handlers.
     */
    private void getLoginUserAccessToken(final String jwtToken) {
        final LogInBody body = new LogInBody();
        body.email_id = "";
        body.password = "";
        body.keep_login = "0";
        body.token = "string";

        // Both headers are set on the shared REST service before the call, so this login request
        // carries the JWT.
        GuidemeCloudImpl.mGuidemeRestfulService.setJWTTOKEN(jwtToken);
        GuidemeCloudImpl.mGuidemeRestfulService.setHeaderAPPLICATION_JSON();

        mCloud.getLoginByJWT(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<LogInResponse>() {
                               @Override
                               public void onSuccess(LogInResponse logInResponse) {
                                   mLogInData = logInResponse.data;
                                   // A response without data or without a user is ignored, with no
                                   // state change and no retry.
                                   if(mLogInData != null && mLogInData.user != null){
                                       mCDNSignature = mLogInData.user.cdnSignature;
                                       mOrganizationId = mLogInData.user.organizationId;

                                       // Save userdata provides latest token
                                               appSessionManager.saveUser(mLogInData.user);

                                               // The JWT is swapped for the user's access token so
                                               // later requests authenticate as this user.
                                               GuidemeCloudImpl.mGuidemeRestfulService.removeJWTTOKEN();//Remove JWT token
                                               GuidemeCloudImpl.mGuidemeRestfulService.setHeaderAccessTokenKey(mLogInData.user.accesstoken);

                                               // If no activity has been created yet, nothing is
                                               // launched here. onActivityResumed shows the icon
                                               // later, and only if the floating service already
                                               // exists.
                                               if(mActvity != null){
                                                   //Start Service from here
                                                   MyGuideSDK.launchMyGuideIcon(mActvity);

                                                   // This condition is to, show floating view on onResume function
                                                   if (FloatingViewService.getServiceObject() != null) {
                                                       if (!(mActvity instanceof MGHomeDialogActivity) && !(mActvity instanceof MGGuideDetailActivity)) {
                                                           FloatingViewService.getServiceObject().showView();
                                                       }
                                                   }
                                               }
                                   }
                               }

                               @Override
                               public void onError(Throwable error) {
                                   Log.e("Error", "Error : " + error.getMessage());
                                   // Tries again after a wait that doubles with each failure, up
                                   // to a minute.
                                   new Handler(Looper.getMainLooper()).postDelayed(() -> getLoginUserAccessToken(jwtToken), mLoginRetryDelay);
                                   // Each retry uses the delay before doubling, so waits run 1s,
                                   // 2s, 4s, 8s, 16s and 32s. The next doubling gives 64000, which
                                   // is capped to 60000, and every retry after that waits 60s.
                                   mLoginRetryDelay = Math.min(mLoginRetryDelay * 2, 60000);
                               }
                           }
                );
    }


    /**
     * Validates its inputs in the constructor, so an invalid setup fails before build() is ever
     * called.
     */
    public static class Builder {
        private final Application application;
        private  String writeKey;
        private  String webUrl;
        private  String tag;

        public Builder(Context context, String writeKey, String webUrl) {
            this.writeKey = writeKey;
            this.webUrl = webUrl;

            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            // The checks run in this order: context, INTERNET permission, application context and
            // then writeKey. webUrl is not checked.
            if (!commonUtil.hasPermission(context, "android.permission.INTERNET")) {
                throw new IllegalArgumentException("INTERNET permission is required.");
            }

            // Keeping the application context rather than the passed context means the SDK does
            // not hold on to a caller's activity.
            application = (Application) context.getApplicationContext();

            if (application == null) {
                throw new IllegalArgumentException("Application context must not be null.");
            }

            if (commonUtil.isNullOrEmpty(this.writeKey)) {
                throw new IllegalArgumentException("writeKey must not be null or empty.");
            }
        }

        /**
         * Each call builds a new instance, which registers another set of lifecycle callbacks and
         * starts another login.
         */
        public MyGuideApplication build() {
            return new MyGuideApplication(application, writeKey, webUrl);
        }
    }

}
