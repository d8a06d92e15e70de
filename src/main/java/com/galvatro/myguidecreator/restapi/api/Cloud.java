/*
 * Declares the asynchronous operations the app needs from its backend: login, token retrieval,
 * creating, deleting, unlocking, publishing and searching tours and steps, image upload and
 * download, and coordinate lookup on uploaded images. Each method returns an RxJava 1 Single, so a
 * subscriber receives either one typed response or one error. GuidemeCloudImpl implements it by
 * turning Retrofit callbacks into these Singles, and callers reach that implementation through its
 * getInstance singleton.
 */
package com.galvatro.myguidecreator.restapi.api;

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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Single;

/**
 * Package-private, so code outside this package cannot name the interface type and works with
 * GuidemeCloudImpl directly.
 */
interface Cloud {

    /**
     * The Single completes with the parsed login reply or fails with an error; the implementation,
     * not the caller, decides which reply codes count as success.
     */
    Single<LogInResponse> loginUser(LogInBody authParam);

    Single<LogInResponse> getLoginByJWT(LogInBody authParam);

    Single<TokenApiResponse> getAccessTokenApi();

    Single<StepPostApiResponse> postStep(StepPostBody body);

    Single<StepDeleteApiResponse> postStepDelete(StepDeleteBody body);

    /**
     * The caller builds the OkHttp RequestBody and sets its media type; the method only forwards
     * it.
     */
    Single<StepImageUploadApiResponse> postStepImageUpload(RequestBody image);

    Single<TourPostApiResponse> postTour(TourPostBody body);

    Single<TourDeleteApiResponse> postTourDelete(TourDeleteBody body);

    Single<TourUnlockApiResponse> postTourUnlock(TourUnlockBody body);

    Single<TourPublishApiResponse> postTourPublish(TourPublishBody body);

    Single<TourEditApiResponse> getEditSearch(TourEditBody editBody);

    /**
     * Results come back one page at a time as a TourListApiObject, and limit and offset choose the
     * page.
     */
    Single<TourListApiObject> getTourList(int limit, int offset, String organizationId, String search);

    /**
     * Emits the raw OkHttp body rather than a parsed model, so the caller has to decode the bytes
     * itself.
     */
    Single<ResponseBody> getImage(String imageUrl);

    /**
     * url is a full address chosen by the caller, and the reply is emitted as an untyped Object
     * whose structure the caller has to inspect.
     */
    Single<Object> getTemplateCoordinate(String url, MultipartBody.Part sourceImage, MultipartBody.Part thumbImage);

    /**
     * stepId and sourceToken are passed through as plain strings next to the image part.
     */
    Single<Object> getCoordinateByStepId(String url, MultipartBody.Part sourceImage, String stepId, String sourceToken);

    /**
     * Emits the parsed tour for the given id, or an error for a non-2xx status or a transport
     * failure.
     */
    Single<TourApiResponse> getTourDetailInfo(String tourId);


}
