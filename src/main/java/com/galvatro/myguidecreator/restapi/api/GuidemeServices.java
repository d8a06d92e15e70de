/*
 * Wraps the Retrofit interface GuidemeAPI in a process-wide singleton that turns each app request
 * into an asynchronous call. A caller must invoke setEndpoint and setHttpClient and then
 * initRestAPI, in that order, as GuidemeRestfulService does. Until initRestAPI has run,
 * mGuidemeAPI is null and any request method throws a NullPointerException. Each request method
 * asks GuidemeAPI for a Call and enqueues it, so the result arrives later in the caller's
 * Callback.
 */
package com.galvatro.myguidecreator.restapi.api;

import android.util.Log;

import com.galvatro.myguidecreator.restapi.model.LogInBody;
import com.galvatro.myguidecreator.restapi.model.LogInResponse;
import com.galvatro.myguidecreator.restapi.model.StepDeleteApiResponse;
import com.galvatro.myguidecreator.restapi.model.StepDeleteBody;
import com.galvatro.myguidecreator.restapi.model.StepImageUploadApiResponse;
import com.galvatro.myguidecreator.restapi.model.StepPostApiResponse;
import com.galvatro.myguidecreator.restapi.model.StepPostBody;
import com.galvatro.myguidecreator.restapi.model.TokenApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourDeleteApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourDeleteBody;
import com.galvatro.myguidecreator.restapi.model.TourEditApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourEditBody;
import com.galvatro.myguidecreator.restapi.model.TourListApiObject;
import com.galvatro.myguidecreator.restapi.model.TourPostApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourPostBody;
import com.galvatro.myguidecreator.restapi.model.TourPublishApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourPublishBody;
import com.galvatro.myguidecreator.restapi.model.TourUnlockApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourUnlockBody;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GuidemeServices {

    private static GuidemeServices sGuidemeServices;
    private GuidemeAPI mGuidemeAPI;
    private OkHttpClient mClient;
    private String mApiBaseUrl;
    /**
     * Lenient Gson lets the converter accept JSON that strict parsing would reject.
     */
    private Gson gson;

    private GuidemeServices() {
        gson = new GsonBuilder().setLenient().create();
    }

    public static GuidemeServices getInstance() {
        if (sGuidemeServices == null) {
            synchronized (GuidemeServices.class) {
                if (sGuidemeServices == null) {
                    sGuidemeServices = new GuidemeServices();
                }
            }
        }
        return sGuidemeServices;
    }

    public void setEndpoint(String apiBaseUrl) {
        mApiBaseUrl = apiBaseUrl;
    }

    /**
     * Retrofit requires a non-null base URL ending in "/" and a non-null client, so both setters
     * must run first; the resulting GuidemeAPI keeps this client, and a later setHttpClient call
     * has no effect until initRestAPI runs again.
     */
    public void initRestAPI() {
        mGuidemeAPI =
                new Retrofit.Builder()
                        .baseUrl(mApiBaseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(mClient)
                        .build()
                        .create(GuidemeAPI.class);
    }

    public void setHttpClient(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Like every request method here, this returns at once; on Android, Retrofit delivers
     * onResponse or onFailure on the main thread.
     */
    public void loginUser(LogInBody logInBody, Callback<LogInResponse> responseCallback) {
        Call<LogInResponse> call = mGuidemeAPI.getLogin(logInBody);
        call.enqueue(responseCallback);
    }

    public void getLoginByJWT(LogInBody logInBody, Callback<LogInResponse> responseCallback) {
        Call<LogInResponse> call = mGuidemeAPI.getLoginByJWT(logInBody);
        call.enqueue(responseCallback);
    }

    /**
     * published_guides is always sent as "1"; callers cannot change it.
     */
    public void getAllTourList(int limit, int offset, String organizationId, String searchText, Callback<TourListApiObject> responseCallback) {
        // Arguments pass positionally as limit, offset, organizationId, published flag,
        // searchText, so this order must match GuidemeAPI's declaration.
        Call<TourListApiObject> call = mGuidemeAPI.getAllTourList(limit, offset, organizationId, "1", searchText);
        call.enqueue(responseCallback);
    }

    public void getTourDetailInfo(String tourId, Callback<TourApiResponse> responseCallback) {
        Call<TourApiResponse> call = mGuidemeAPI.getTourDetailInfo(tourId);
        call.enqueue(responseCallback);
    }

    /**
     * With Callback<Object>, Gson maps the JSON to generic maps, lists, strings and doubles, and
     * the caller has to read fields by key.
     */
    public void getTemplateCoordinate(String url, MultipartBody.Part sourceImage, MultipartBody.Part thumbImage, Callback<Object> responseCallback) {
        Call<Object> call = mGuidemeAPI.getTemplateCoordinate(url, sourceImage, thumbImage);
        call.enqueue(responseCallback);
    }

    /**
     * A null or empty sourceToken uses the overload without it, so no empty sourceToken is sent.
     */
    public void getCoordinateByStepId(String url, MultipartBody.Part sourceImage, String stepId, String sourceToken, Callback<Object> responseCallback) {
        Call<Object> call;
        // A sourceToken of "" or null takes the three-argument overload, while "abc" takes the
        // four-argument one.
        if (sourceToken != null && !sourceToken.isEmpty()) {
            call = mGuidemeAPI.getCoordinateStepId(url, sourceImage, stepId, sourceToken);
        } else {
            call = mGuidemeAPI.getCoordinateStepId(url, sourceImage, stepId);
        }
        call.enqueue(responseCallback);
    }

    public void getPostTourDetail(TourPostBody tourPostBodyObj, Callback<TourPostApiResponse> responseCallback) {
        Call<TourPostApiResponse> call = mGuidemeAPI.getPostTour(tourPostBodyObj);
        call.enqueue(responseCallback);
    }

    public void getPostStepDetail(StepPostBody tourStepPostBodyObj, Callback<StepPostApiResponse> responseCallback) {
        Call<StepPostApiResponse> call = mGuidemeAPI.getPostSteps(tourStepPostBodyObj);
        call.enqueue(responseCallback);
    }

    public void getAccessTokenApiInfo(Callback<TokenApiResponse> responseCallback) {
        Call<TokenApiResponse> call = mGuidemeAPI.getAccessTokenApi();
        call.enqueue(responseCallback);
    }

    /**
     * The body is sent exactly as given, so the caller builds the multipart parts and their
     * boundary.
     */
    public void postImageUploadInfo(RequestBody multipartBody, Callback<StepImageUploadApiResponse> responseCallback) {
        Call<StepImageUploadApiResponse> call = mGuidemeAPI.postImageUploadTour(multipartBody);
        call.enqueue(responseCallback);
    }

    public void getTourUnlockDetail(TourUnlockBody tourUnlockBodyObj, Callback<TourUnlockApiResponse> responseCallback) {
        Call<TourUnlockApiResponse> call = mGuidemeAPI.getTourUnlock(tourUnlockBodyObj);
        call.enqueue(responseCallback);
    }

    public void getDeleteTourDetail(TourDeleteBody deleteBodyObj, Callback<TourDeleteApiResponse> responseCallback) {
        Call<TourDeleteApiResponse> call = mGuidemeAPI.deleteTour(deleteBodyObj);
        call.enqueue(responseCallback);
    }

    public void getDeleteStepDetail(StepDeleteBody stepDeleteBodyObj, Callback<StepDeleteApiResponse> responseCallback) {
        Call<StepDeleteApiResponse> call = mGuidemeAPI.deleteStep(stepDeleteBodyObj);
        call.enqueue(responseCallback);
    }

    public void getTourPublishDetail(TourPublishBody tourPublishBodyObject, Callback<TourPublishApiResponse> responseCallback) {
        Call<TourPublishApiResponse> call = mGuidemeAPI.getTourPublish(tourPublishBodyObject);
        call.enqueue(responseCallback);
    }

    public void getTourEditDetail(TourEditBody tourEditBodyObject, Callback<TourEditApiResponse> responseCallback) {
        Call<TourEditApiResponse> call = mGuidemeAPI.getEditSearch(tourEditBodyObject);
        call.enqueue(responseCallback);
    }

    /**
     * Logs an error if setHttpClient has not run yet, and does nothing more.
     */
    public void addInterceptor(Interceptor interceptor) {
        if (mClient == null) {
            Log.e("Error", "Please initialize HTTP client first!");
        }
    }

    /**
     * The ResponseBody is raw and unconverted, and under OkHttp's rules the callback must read or
     * close it to free the connection.
     */
    public void getImage(String imagePath, Callback<ResponseBody> responseCallback) {
        Call<ResponseBody> call = mGuidemeAPI.getImage(imagePath);
        call.enqueue(responseCallback);
    }


}
