/*
 * Retrofit service definition for the backend's v3 endpoints, consumed by the callback-based
 * service wrapper that GuidemeCloudImpl drives. Each method returns a Retrofit Call that the
 * wrapper has to enqueue or execute, with JSON models as request and response bodies. Most
 * endpoints have fixed paths. The coordinate and image endpoints instead take a full address at
 * call time through @Url. Deletes go through @HTTP so they can carry a body.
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation from these annotations at runtime; the interface holds no
 * logic of its own.
 */
interface GuidemeAPI {

    /**
     * A path starting with '/' resolves against the host root and drops any path in the base URL,
     * while the two signin paths below have no leading slash and resolve relative to the base URL.
     */
    @GET("/v3/tour")
    Call<TourApiResponse> getTourDetailInfo(@Query("tour_id") String tour_id);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null search_text or
     * published_guides sends no such filter.
     */
    @GET("/v3/tour/list")
    Call<TourListApiObject> getAllTourList(@Query("limit") int limit,
                                           @Query("offset") int offset,
                                           @Query("organization_id") String organization_id,
                                           @Query("published_guides") String published_guides,
                                           @Query("search_text") String search_text);


    /**
     * Uses PUT on the same /v3/tour path as the GET and POST, with the search criteria sent as a
     * JSON body.
     */
    @PUT("/v3/tour")
    Call<TourEditApiResponse> getEditSearch(@Body TourEditBody body);

    @POST("v3/user/signin")
    Call<LogInResponse> getLogin(@Body LogInBody body);

    /**
     * Same LogInBody and LogInResponse types as the plain signin, on a different path.
     */
    @POST("v3/user/keyservices/signin")
    Call<LogInResponse> getLoginByJWT(@Body LogInBody body);

    @GET("/v3/user/token")
    Call<TokenApiResponse> getAccessTokenApi();

    @POST("/v3/step")
    Call<StepPostApiResponse> getPostSteps(@Body StepPostBody stepPostBody);

    @HTTP(hasBody = true, method = "DELETE", path = "/v3/step")
    Call<StepDeleteApiResponse> deleteStep(@Body StepDeleteBody stepDeleteBody);

    /**
     * The part name closes its own quote and appends a filename, so the Content-Disposition header
     * reads name="image"; filename="myfile.jpg" and the server sees the body as a file upload
     * called myfile.jpg.
     */
    @Multipart
    @POST("/v3/file/image")
    Call<StepImageUploadApiResponse> postImageUploadTour(@Part("image\"; filename=\"myfile.jpg\" ") RequestBody thumbImage);

    @POST("/v3/tour")
    Call<TourPostApiResponse> getPostTour(@Body TourPostBody tourPostBody);

    @HTTP(hasBody = true, method = "DELETE", path = "/v3/tour")
    Call<TourDeleteApiResponse> deleteTour(@Body TourDeleteBody tourDeleteBody);

    @POST("/v3/tour/unlock")
    Call<TourUnlockApiResponse> getTourUnlock(@Body TourUnlockBody tourUnlockBody);

    @POST("/v3/tour/publish")
    Call<TourPublishApiResponse> getTourPublish(@Body TourPublishBody tourPublishBody);

    @Multipart
    @POST
    Call<Object> getTemplateCoordinate(@Url String url, @Part MultipartBody.Part sourceImage, @Part MultipartBody.Part thumbImage);

    /**
     * This overload also sends the sourceToken query parameter, and the next overload
     * sends only stepId.
     */
    @Multipart
    @POST
    Call<Object> getCoordinateStepId(@Url String url, @Part MultipartBody.Part sourceImage, @Query("stepId") String stepId, @Query("sourceToken") String sourceToken);

    /**
     * Shares the Java method name with the overload above and differs only by dropping
     * sourceToken, so Retrofit picks the overload from the argument count.
     */
    @Multipart
    @POST
    Call<Object> getCoordinateStepId(@Url String url, @Part MultipartBody.Part sourceImage, @Query("stepId") String stepId);


    @GET
    Call<ResponseBody> getImage(@Url String imageUrl);

}
