/*
 * Builds one shared OkHttpClient whose interceptor stamps every outgoing request with a single
 * static, mutable header set, and logs each request and response when commonUtil.isLogEnabled is
 * on. Header values for credential names are masked in the request logs. initRestfulService wires
 * it in a fixed order: the base URL goes to GuidemeServices, then the interceptor is built, then
 * the client that contains it, and that client is handed over before GuidemeServices.initRestAPI
 * builds the Retrofit API. The public header setters change the shared set, so their effect
 * applies to every later request from any caller until changed again.
 */
package com.galvatro.myguidecreator.restapi.api;

import android.content.Context;
import android.util.Log;

import com.galvatro.myguidecreator.util.commonUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class GuidemeRestfulService {

    // The JVM property guideme.api.url, where set, points the client at another server.
    private static final String GUIDEME_API_BASE_URL = System.getProperty("guideme.api.url", "https://api-v3-stage.example/");
    /**
     * AppKey is written once when the interceptor is built and is masked in every request log.
     */
    private static final String HEADER_APP_KEY = "AppKey";
    private static final String HEADER_APP_KEY_VALUE = "YOUR_APP_KEY";
    private static final String HEADER_ACCESS_TOKEN_KEY = "AccessToken";
    private static final String HEADER_REFRESH_TOKEN_KEY = "RefreshToken";
    private static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";
    private static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
    private static final String HEADER_CONTENT_TYPE_MULTIPART_VALUE = "multipart/form-data";
    private static final String HEADER_JWT_TOKEN_KEY = "Authorization";

    /**
     * volatile so a thread that passes the unlocked null check in getInstance sees a fully
     * constructed instance, as double-checked locking requires.
     */
    private static volatile GuidemeRestfulService sGuidemeRestfulService;
    private OkHttpClient mClient;
    private GuidemeServices mGuidemeServices;
    private Interceptor mDefaultInterceptor;
    /**
     * One header set shared by every request and every setter, and kept for the life of the
     * process; set replaces any earlier value under the same name, and removeAll drops the name
     * entirely.
     */
    private static Headers.Builder sHeaderBuilder = new Headers.Builder();

    private GuidemeRestfulService(Context context) {
        initRestfulService(context);
    }

    /**
     * Only the first call's context reaches the constructor; later callers get the existing
     * instance whatever context they pass.
     */
    public static GuidemeRestfulService getInstance(Context context) {
        if (sGuidemeRestfulService == null) {
            synchronized (GuidemeServices.class) {
                if (sGuidemeRestfulService == null) {
                    sGuidemeRestfulService = new GuidemeRestfulService(context);
                }
            }
        }
        return sGuidemeRestfulService;
    }

    /**
     * Order matters: the interceptor must exist before initHttpClient adds it to the builder, and
     * the client must be passed to GuidemeServices before initRestAPI, because Retrofit takes the
     * client at build time.
     */
    private void initRestfulService(Context context) {
        mGuidemeServices = GuidemeServices.getInstance();
        mGuidemeServices.setEndpoint(GUIDEME_API_BASE_URL);
        initDefaultInterceptor(context);
        initHttpClient(context);
        mGuidemeServices.setHttpClient(mClient);
        mGuidemeServices.addInterceptor(mDefaultInterceptor);
        mGuidemeServices.initRestAPI();
    }

    /**
     * Connect, read and write each wait up to 120 seconds, so a stalled call can take minutes
     * before the callback's failure path runs.
     */
    private void initHttpClient(Context context) {
        mClient = new OkHttpClient();
        mClient =
                new OkHttpClient.Builder()
                        .addInterceptor(mDefaultInterceptor)
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build();
    }

    private void initDefaultHeaderBuilder() {
        sHeaderBuilder.set(HEADER_APP_KEY, HEADER_APP_KEY_VALUE);
    }

    public void setHeaderAccessTokenKey(String accessToken) {
        sHeaderBuilder.set(HEADER_ACCESS_TOKEN_KEY, accessToken);
    }

    public void setHeaderRefreshTokenKey(String accessToken) {
        sHeaderBuilder.set(HEADER_REFRESH_TOKEN_KEY, accessToken);
    }

    public void setHeaderAPPLICATION_JSON() {
        sHeaderBuilder.set(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE);
    }

    public void setJWTTOKEN(String accessToken) {
        sHeaderBuilder.set(HEADER_JWT_TOKEN_KEY, accessToken);
    }

    /**
     * Clears both Authorization and Content-Type, so later requests carry neither until
     * setJWTTOKEN or a content-type setter runs again.
     */
    public void removeJWTTOKEN() {
        sHeaderBuilder.removeAll(HEADER_JWT_TOKEN_KEY);
        sHeaderBuilder.removeAll(HEADER_CONTENT_TYPE_KEY);
    }

    private void initTESTtHeaderBuilder() {
        sHeaderBuilder.set("Apikey", "YOUR_API_KEY");
    }

    // Headers carrying credentials whose values must not reach the log.
    private static boolean isSensitiveHeader(String name) {
        // Header names are compared case-insensitively, matching HTTP, so "accesstoken" is masked
        // as well as "AccessToken".
        return HEADER_ACCESS_TOKEN_KEY.equalsIgnoreCase(name)
                || HEADER_REFRESH_TOKEN_KEY.equalsIgnoreCase(name)
                || HEADER_JWT_TOKEN_KEY.equalsIgnoreCase(name)
                || HEADER_APP_KEY.equalsIgnoreCase(name)
                || "Apikey".equalsIgnoreCase(name);
    }

    /**
     * Produces one "name: value" line per distinct name, and headers.get gives the last value of a
     * repeated name; for AccessToken=abc and Content-Type=application/json the result is
     * "AccessToken: ***\nContent-Type: application/json\n".
     */
    private static String maskedHeaders(Headers headers) {
        StringBuilder builder = new StringBuilder();
        for (String name : headers.names()) {
            builder.append(name)
                    .append(": ")
                    .append(isSensitiveHeader(name) ? "***" : headers.get(name))
                    .append('\n');
        }
        return builder.toString();
    }

    private void initDefaultInterceptor(final Context context) {

        // Both run before the first request, so AppKey and Apikey are in the shared set for every
        // request unless a caller removes them.
        initDefaultHeaderBuilder();
        initTESTtHeaderBuilder();

        mDefaultInterceptor =
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        try {
                            Request request = chain.request();
                            // Request.Builder.headers replaces all headers already on the request
                            // with a fresh snapshot of the shared set, so the newest setter values
                            // apply to each call as it is sent.
                            if (sHeaderBuilder != null) {
                                Request.Builder builder = request.newBuilder();
                                builder.headers(sHeaderBuilder.build());
                                request = builder.build();
                            }

                            // The timer starts before proceed, so the logged time covers the
                            // network exchange and any interceptors later in the chain.
                            long startTime = System.nanoTime();
                            if (commonUtil.isLogEnabled) {
                                Log.d(
                                        "message",
                                        String.format(
                                                "Sending request %s on %s%n%s",
                                                request.url(), chain.connection(), maskedHeaders(request.headers())));
                                Log.d("message", "METHOD TYPE ==>> " + request.method());

                                Headers requestHeaders = request.headers();
                                Log.d("message", "REQUEST HEADERS ==>> " + requestHeaders.size());
                                for (String name : requestHeaders.names()) {
                                    Log.d("message", name + " : " + (isSensitiveHeader(name) ? "***" : requestHeaders.get(name)));
                                }

                                if (request.body() != null) {
                                    Log.d("message", "BODY: " + request.body());
                                }
                            }

                            // Hands the rewritten request to the rest of the chain; its response,
                            // or an exception it throws, comes back here.
                            okhttp3.Response response = chain.proceed(request);

                            long endTime = System.nanoTime();
                            if (commonUtil.isLogEnabled) {
                                // Nanoseconds become milliseconds with one decimal: 12,345,678 ns
                                // gives "12.3ms"; Locale.US keeps the decimal point a dot whatever
                                // the device locale is.
                                Log.d(
                                        "message",
                                        String.format(
                                                Locale.US,
                                                "Received response for %s in %.1fms%n%s",
                                                response.request().url(),
                                                (endTime - startTime) / 1e6d,
                                                response.headers()));
                            }

                            Headers responseHeaders = response.headers();
                            if (commonUtil.isLogEnabled) {
                                Log.d("message", "RESPONSE HEADERS ==>> " + responseHeaders.size());
                                for (String name : responseHeaders.names()) {
                                    Log.d("message", name + " : " + responseHeaders.get(name));
                                }
                            }

                            if (response.body() != null) {
                                ResponseBody responseBody = response.body();
                                if (responseBody != null && commonUtil.isLogEnabled) {
                                    Log.d("message", "BODY: " + responseBody.toString());
                                }
                            }
                            return response;
                        } catch (Exception exception) {
                            if (commonUtil.isLogEnabled) {
                                Log.e("Error", "Exception caught ==>> " + exception.getMessage());
                            }
                            throw new UnknownHostException();
                        }
                    }
                };
    }

    public GuidemeServices getService() {
        return mGuidemeServices;
    }

    /**
     * The multipart type stays in the shared set for all later requests until
     * setHeaderAPPLICATION_JSON or removeJWTTOKEN changes it.
     */
    public void setHeaderContentTypeMultipartValue() {
        sHeaderBuilder.set(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_MULTIPART_VALUE);
    }
}
