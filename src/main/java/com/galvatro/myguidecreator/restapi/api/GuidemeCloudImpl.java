/*
 * Turns each callback-based request of GuidemeServices into an RxJava 1 Single for the Cloud
 * interface. A double-checked-locking singleton gets the service once from GuidemeRestfulService
 * and keeps it in a static field used by all methods. A Single calls the service when it is
 * subscribed. A 2xx reply goes to onSuccess; an error status goes to onError as "code--message",
 * and a transport failure goes to onError as its throwable. The two login methods add their own
 * checks on the reply's data and code, and most of the other methods share the singleCallback
 * helper.
 */
package com.galvatro.myguidecreator.restapi.api;

import android.content.Context;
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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Single;
import rx.SingleSubscriber;

import timber.log.Timber;

/**
 * Implements Cloud on top of the callback service obtained in the constructor.
 */
public class GuidemeCloudImpl implements Cloud {

    /**
     * volatile makes the fully constructed instance visible to other threads before they can see a
     * non-null reference, which the double-checked locking in getInstance relies on.
     */
    private static volatile GuidemeCloudImpl sGuidemeCloudImpl;
    /**
     * Static and set by the constructor. The constructor runs once through the singleton, and
     * every method uses this field.
     */
    private static GuidemeServices mGuidemeServices;
    private Context mContext;

    /**
     * Public and static, so other classes can reach the REST helper directly; it stays null until
     * getInstance has built the instance.
     */
    public static GuidemeRestfulService mGuidemeRestfulService;


    /**
     * Private, so instances come only from getInstance; getting the service here means all later
     * calls share that one service.
     */
    private GuidemeCloudImpl(Context context) {
        this.mContext = context;
        mGuidemeRestfulService = GuidemeRestfulService.getInstance(mContext);
        mGuidemeServices = mGuidemeRestfulService.getService();

    }

    /**
     * The first Context passed wins: later calls return the existing instance and ignore their
     * argument. The outer null check skips locking once the instance exists. The inner check stops
     * two threads that both saw null from each building an instance.
     */
    public static GuidemeCloudImpl getInstance(Context mContext) {
        if (sGuidemeCloudImpl == null) {
            synchronized (GuidemeCloudImpl.class) {
                if (sGuidemeCloudImpl == null)
                    sGuidemeCloudImpl = new GuidemeCloudImpl(mContext);
            }
        }
        return sGuidemeCloudImpl;
    }


    @Override
    public Single<LogInResponse> loginUser(final LogInBody authParam) {
        // Single.create defers the request until subscription, so nothing is sent until someone
        // subscribes, and each subscription calls the service again.
        return Single.create(subscriber -> {
            try {
                mGuidemeServices.loginUser(authParam, new Callback<LogInResponse>() {
                    @Override
                    public void onResponse(Call<LogInResponse> call, Response<LogInResponse> response) {
                        // Success needs a 2xx status, non-null data and a non-zero code. Only
                        // codes 1000 and 1015 are emitted through onSuccess; any other reply ends
                        // the Single with an error.
                        if (response.isSuccessful() && response.body().data != null && response.body().code != 0) {
                            LogInResponse loginBody = response.body();
                            if (response.body().code == 1000) {
                                subscriber.onSuccess(loginBody);
                            } else if (response.body().code == 1015) {
                                subscriber.onSuccess(loginBody);
                            } else {
                                // The message pairs the body's code with the HTTP reason phrase,
                                // so code 1003 with reason "OK" gives "1003--OK".
                                subscriber.onError(new Exception(response.body().code + "--" + response.message()));
                            }

                        } else {
                            // an unsuccessful response carries no body
                            Timber.e("Failed to get logInBody ==>> " + (response.body() != null ? response.body().message : response.code()));
                            // For an HTTP failure the message uses the status and reason, so 401
                            // with "Unauthorized" gives "401--Unauthorized".
                            subscriber.onError(new Exception(response.code() + "--" + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<LogInResponse> call, Throwable throwable) {
                        Timber.e("logInBody API Response Failure ==>> " + throwable.getMessage());
                        // Transport errors, such as no network or a failed body parse, reach the
                        // subscriber unchanged.
                        subscriber.onError(throwable);
                    }
                });
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                subscriber.onError(ex);
            }
        });
    }

    @Override
    public Single<LogInResponse> getLoginByJWT(final LogInBody authParam) {
        return Single.create(subscriber -> {
            try {
                mGuidemeServices.getLoginByJWT(authParam, new Callback<LogInResponse>() {
                    @Override
                    public void onResponse(Call<LogInResponse> call, Response<LogInResponse> response) {
                        // Same rule as loginUser: a 2xx reply with non-null data and a non-zero
                        // code is needed. Codes 1000 and 1015 succeed, and any other code fails
                        // with "code--message".
                        if (response.isSuccessful() && response.body().data != null && response.body().code != 0) {
                            LogInResponse loginBody = response.body();
                            if (response.body().code == 1000) {
                                subscriber.onSuccess(loginBody);
                            } else if (response.body().code == 1015) {
                                subscriber.onSuccess(loginBody);
                            } else {
                                subscriber.onError(new Exception(response.body().code + "--" + response.message()));
                            }
                        } else {
                            // This fixed message is logged for every rejected reply, whatever the
                            // HTTP status or body code.
                            Log.e("MyGuide", "OrganizationKey Or SecretKey  Invalid");
                            // a successful response has no error body
                            Timber.e("Failed to get logInBody ==>> " + String.valueOf(response.errorBody()));
                            // As in loginUser, the error carries the HTTP status and reason, for
                            // example "403--Forbidden".
                            subscriber.onError(new Exception(response.code() + "--" + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<LogInResponse> call, Throwable throwable) {
                        Timber.e("logInBody API Response Failure ==>> " + throwable.getMessage());
                        subscriber.onError(throwable);
                    }
                });
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                subscriber.onError(ex);
            }
        });
    }

    /**
     * Hands a call's result to a Single: a 2xx body to onSuccess, any other status to onError as
     * "code--message", and a failure's throwable to onError.
     */
    private static <T> Callback<T> singleCallback(final SingleSubscriber<? super T> subscriber) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    subscriber.onSuccess(response.body());
                } else {
                    subscriber.onError(new Exception(response.code() + "--" + response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                subscriber.onError(throwable);
            }
        };
    }

    @Override
    public Single<TokenApiResponse> getAccessTokenApi() {
        // Response handling is left to singleCallback, as in the step and tour methods below, so
        // these methods differ only in which service call and body they use.
        return Single.create(subscriber -> mGuidemeServices.getAccessTokenApiInfo(singleCallback(subscriber)));
    }


    @Override
    public Single<StepPostApiResponse> postStep(StepPostBody body) {
        return Single.create(subscriber -> mGuidemeServices.getPostStepDetail(body, singleCallback(subscriber)));
    }

    @Override
    public Single<StepDeleteApiResponse> postStepDelete(StepDeleteBody body) {
        return Single.create(subscriber -> mGuidemeServices.getDeleteStepDetail(body, singleCallback(subscriber)));
    }

    /**
     * The RequestBody goes to the service as given; building it and naming the file are handled
     * elsewhere.
     */
    @Override
    public Single<StepImageUploadApiResponse> postStepImageUpload(RequestBody image) {
        return Single.create(subscriber -> mGuidemeServices.postImageUploadInfo(image, singleCallback(subscriber)));
    }

    @Override
    public Single<TourPostApiResponse> postTour(TourPostBody body) {
        return Single.create(subscriber -> mGuidemeServices.getPostTourDetail(body, singleCallback(subscriber)));
    }

    @Override
    public Single<TourDeleteApiResponse> postTourDelete(TourDeleteBody body) {
        return Single.create(subscriber -> mGuidemeServices.getDeleteTourDetail(body, singleCallback(subscriber)));
    }

    @Override
    public Single<TourUnlockApiResponse> postTourUnlock(TourUnlockBody body) {
        return Single.create(subscriber -> mGuidemeServices.getTourUnlockDetail(body, singleCallback(subscriber)));
    }

    @Override
    public Single<TourPublishApiResponse> postTourPublish(TourPublishBody body) {
        return Single.create(subscriber -> mGuidemeServices.getTourPublishDetail(body, singleCallback(subscriber)));
    }

    @Override
    public Single<TourEditApiResponse> getEditSearch(TourEditBody editBody) {
        return Single.create(subscriber -> mGuidemeServices.getTourEditDetail(editBody, singleCallback(subscriber)));
    }


    /**
     * Maps the reply like singleCallback, and also logs the status on failure; limit, offset,
     * organizationId and searchText are passed to the service unchanged.
     */
    @Override
    public Single<TourListApiObject> getTourList(final int limit, final int offset, final String organizationId, final String searchText) {
        return Single.create(new Single.OnSubscribe<TourListApiObject>() {
            @Override
            public void call(SingleSubscriber<? super TourListApiObject> singleSubscriber) {
                mGuidemeServices.getAllTourList(limit, offset, organizationId, searchText, new Callback<TourListApiObject>() {
                    @Override
                    public void onResponse(Call<TourListApiObject> call, Response<TourListApiObject> response) {
                        if (response.isSuccessful()) {
                            TourListApiObject tourListApiObject = response.body();
                            singleSubscriber.onSuccess(tourListApiObject);
                        } else {
                            Log.e("error", "Failed to getTourList Error code" + response.code());
                            singleSubscriber.onError(new Exception(response.code() + "--" + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<TourListApiObject> call, Throwable throwable) {
                        Log.d("error", "getTourList API RESPONSE FAILURE");
                        singleSubscriber.onError(throwable);
                    }
                });
            }
        });
    }

    @Override
    public Single<TourApiResponse> getTourDetailInfo(final String tourId) {
        return Single.create(new Single.OnSubscribe<TourApiResponse>() {
            @Override
            public void call(SingleSubscriber<? super TourApiResponse> singleSubscriber) {
                try {
                    // A 2xx body goes to onSuccess, and any other status or failure goes to
                    // onError in the "code--message" or throwable form.
                    mGuidemeServices.getTourDetailInfo(tourId, new Callback<TourApiResponse>() {
                        @Override
                        public void onResponse(Call<TourApiResponse> call, Response<TourApiResponse> response) {
                            if (response.isSuccessful()) {
                                TourApiResponse tourDetailInfo = response.body();
                                singleSubscriber.onSuccess(tourDetailInfo);
                            } else {
                                singleSubscriber.onError(new Exception(response.code() + "--" + response.message()));
                            }
                        }

                        @Override
                        public void onFailure(Call<TourApiResponse> call, Throwable throwable) {
                            singleSubscriber.onError(throwable);
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * The emitted value is whatever the converter parsed into Object, passed on untouched for the
     * caller to interpret.
     */
    @Override
    public Single<Object> getTemplateCoordinate(final String url, final MultipartBody.Part sourceImage, final MultipartBody.Part thumbImage) {
        return Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> singleSubscriber) {
                try {
                    // url, sourceImage and thumbImage are forwarded in that order.
                    mGuidemeServices.getTemplateCoordinate(url, sourceImage, thumbImage, new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response.isSuccessful()) {
                                singleSubscriber.onSuccess(response.body());
                            } else {
                                singleSubscriber.onError(new Exception(response.code() + "--" + response.message()));
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable throwable) {
                            singleSubscriber.onError(throwable);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Single<Object> getCoordinateByStepId(final String url, final MultipartBody.Part sourceImage, final String stepId, final String sourceToken) {
        return Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> singleSubscriber) {
                try {
                    // All four arguments are forwarded in the order they arrive, including sourceToken.
                    mGuidemeServices.getCoordinateByStepId(url, sourceImage, stepId, sourceToken, new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response.isSuccessful()) {
                                singleSubscriber.onSuccess(response.body());
                            } else {
                                singleSubscriber.onError(new Exception(response.code() + "--" + response.message()));
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable throwable) {
                            singleSubscriber.onError(throwable);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * OkHttp's ResponseBody holds its connection until it is read fully or closed, so the
     * subscriber that receives it has to close it.
     */
    @Override
    public Single<ResponseBody> getImage(final String urlText) {
        return Single.create(new Single.OnSubscribe<ResponseBody>() {
            @Override
            public void call(SingleSubscriber<? super ResponseBody> singleSubscriber) {
                mGuidemeServices.getImage(urlText, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            singleSubscriber.onSuccess(responseBody);
                        } else {
                            // The status is logged before the "code--message" error is emitted, so
                            // a 404 logs its code and then fails with "404--" plus the reason
                            // phrase.
                            Log.e("error", "Failed to getImage Error code" + response.code());
                            singleSubscriber.onError(new Exception(response.code() + "--" + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        Log.d("error", "getImage API RESPONSE FAILURE");
                        singleSubscriber.onError(throwable);
                    }
                });
            }
        });
    }
}
