/*
 * Runs a guide tour over the activity held in the static mActivity. onStartCommand reads the tour
 * and the screen-capture grant from its intent. When capture is granted, it mirrors the screen
 * into an ImageReader through a virtual display. It then saves the window's original callback and
 * schedules the first step. Each step uploads a grayscale PNG of the screen to the guide server.
 * The reply draws an overlay that dims everything but the returned area and installs a callback
 * wrapper that reports touches back. A finished touch schedules the next step. After the last
 * step, or on any error, finishGuide restores the window, releases capture and stops the service.
 */
package com.galvatro.myguidecreator;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatro.myguidecreator.opencv.OpenCvUtils;
import com.galvatro.myguidecreator.restapi.model.HighlightedArea;
import com.galvatro.myguidecreator.restapi.model.Tour;
import com.galvatro.myguidecreator.restapi.model.TourSteps;
import com.galvatro.myguidecreator.util.MGMediaPlayer;
import com.galvatro.myguidecreator.util.MyGuideApplication;
import com.galvatro.myguidecreator.util.MyWindowCallBacks;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Plays a guide over the app, step by step: each step's area is found on an image of the screen
 * by the guide server, shown outlined with the rest dimmed, and a tap inside it moves on.
 */
public class OverlayViewService extends Service {

    // The guide server's coordinate look-up, relative to the REST client's base URL.
    private static final String COORDINATE_URL = "v3/step/coordinate";
    // Time the app gets to answer a tap before the next step's screen is captured.
    private static final long NEXT_STEP_DELAY_MS = 500;

    /**
     * Must be set before the service starts, because onStartCommand, captureScreen, showArea and
     * finishGuide all read its window.
     */
    public static Activity mActivity;
    public static boolean isActivityStopped;

    /**
     * Tour from the start intent. Its steps list drives the whole run.
     */
    private Tour mTour;
    /**
     * Index of the step being shown. It only grows, and finishGuide runs once it reaches the
     * number of steps.
     */
    private int mStepIndex;
    /**
     * The window's own callback from before the guide. Every wrapper delegates to it, and
     * finishGuide puts it back.
     */
    private Window.Callback mOriginalCallback;
    /**
     * Wrapper installed for the current step. A new one replaces it on every step.
     */
    private MyWindowCallBacks mWindowCallBacks;
    /**
     * The current step's overlay. It is null between steps, which makes onUserInteraction ignore
     * touches while the next area is being looked up.
     */
    private View mOverlayView;
    /**
     * mMediaProjection, mImageReader and mVirtualDisplay are set together, and only when the
     * intent held a granted projection. Otherwise captureScreen falls back to drawing the window.
     */
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Main-looper handler, so steps posted from touch or network callbacks run on the UI thread
     * that owns the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // A class cannot implement an interface nested in itself, so the service hands on this one.
    private final UserInteraction mUserInteraction = this::onUserInteraction;

    /**
     * Receives the touches that the window callback wrapper forwards during a step.
     */
    public interface UserInteraction {
        void onUserInteraction(MotionEvent event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tour arrives as a serializable extra under tourApiResponse.
        mTour = (Tour) intent.getSerializableExtra("tourApiResponse");
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A missing result code defaults to RESULT_CANCELED, and the platform then returns no
        // projection. That leaves capture off.
        mMediaProjection = mediaProjectionManager.getMediaProjection(
                intent.getIntExtra("resultCode", Activity.RESULT_CANCELED),
                (Intent) intent.getParcelableExtra("resultIntent"));
        if (mMediaProjection != null) {
            View decorView = mActivity.getWindow().getDecorView();
            // Sized to the decor view, so frames match the window that showArea later maps areas
            // onto. Two images is the least that acquireLatestImage can work with.
            mImageReader = ImageReader.newInstance(decorView.getWidth(), decorView.getHeight(), PixelFormat.RGBA_8888, 2);
            // AUTO_MIRROR copies the default display's content into the reader's surface at the
            // screen's density.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("MyGuide", decorView.getWidth(), decorView.getHeight(),
                    getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
        // Taken before any step, so this is the app's own callback and not a guide wrapper.
        mOriginalCallback = mActivity.getWindow().getCallback();
        mStepIndex = 0;
        // The first step waits the same NEXT_STEP_DELAY_MS as later steps.
        mHandler.postDelayed(this::showStep, NEXT_STEP_DELAY_MS);
        // A restart would come with no intent and so no tour, hence the service is not made
        // sticky.
        return START_NOT_STICKY;
    }

    /**
     * An image of the screen: the capture's latest frame, or the activity's window drawn into a
     * bitmap where the device gives no capture.
     */
    private Bitmap captureScreen() {
        // acquireLatestImage returns null when no new frame is available. The method then falls
        // back to drawing the window.
        Image image = mImageReader != null ? mImageReader.acquireLatestImage() : null;
        if (image != null) {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows can be padded beyond the image width, so a bitmap one full row wide is filled
            // first. For example, a 4352-byte stride at 4 bytes per pixel gives 1088 pixels for a
            // 1080-wide image.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            // Crops the padding off, back to the image's own width and height.
            Bitmap screen = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
            // Closing returns the buffer to the reader. With only two buffers, unclosed images
            // would leave none for new frames.
            image.close();
            return screen;
        }
        // This fallback draws only this activity's view tree, so system bars and other windows are
        // absent from the image.
        View decorView = mActivity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(screen));
        return screen;
    }

    private void showStep() {
        // onUserInteraction posts this only while mStepIndex is below the step count.
        final TourSteps step = mTour.steps.get(mStepIndex);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Sent as grayscale PNG, which is lossless, so the quality value of 100 has no effect.
        OpenCvUtils.toGrayscale(captureScreen()).compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody.Part sourceImage = MultipartBody.Part.createFormData("sourceImage", "screen.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // The upload runs on a new thread, and the reply is handled on the main thread, where the
        // overlay views can be changed.
        MyGuideApplication.mCloud.getCoordinateByStepId(COORDINATE_URL, sourceImage, step.step_id, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object coordinate) {
                        Gson gson = new Gson();
                        // The reply arrives as a generic object. A round trip through JSON maps
                        // its fields onto HighlightedArea.
                        showArea(step, gson.fromJson(gson.toJson(coordinate), HighlightedArea.class));
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e("Error", "Error : " + error);
                        Toast.makeText(OverlayViewService.this, "Something went Wrong Please try again later!", Toast.LENGTH_LONG).show();
                        // Any failure ends the whole tour instead of retrying the step.
                        finishGuide();
                    }
                });
    }

    /**
     * Shows the area, scaled from the captured window's size to the activity's, and gates touches
     * to it.
     */
    private void showArea(TourSteps step, HighlightedArea area) {
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        // Maps from the image size the server reports to the current decor view. A zero or
        // negative size leaves that axis unscaled. For example, a reported width of 540 on a
        // 1080-wide view gives scaleX 2, so left 100 becomes 200.
        float scaleX = area.mWindowWidth > 0 ? decorView.getWidth() / area.mWindowWidth : 1f;
        float scaleY = area.mWindowHeight > 0 ? decorView.getHeight() / area.mWindowHeight : 1f;
        // Right and bottom come from scaling left+width and top+height, so the rectangle is in
        // decor-view pixels.
        final Rect rect = new Rect((int) (area.mLeft * scaleX), (int) (area.mTop * scaleY),
                (int) ((area.mLeft + area.mWidth) * scaleX), (int) ((area.mTop + area.mHeight) * scaleY));

        FrameLayout overlay = new FrameLayout(mActivity) {
            private final Paint mPaint = new Paint();

            @Override
            protected void dispatchDraw(Canvas canvas) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.argb(150, 0, 0, 0));
                canvas.drawRect(0, 0, getWidth(), rect.top, mPaint);
                canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), mPaint);
                canvas.drawRect(0, rect.top, rect.left, rect.bottom, mPaint);
                canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4);
                mPaint.setColor(Color.YELLOW);
                canvas.drawRect(rect, mPaint);
                super.dispatchDraw(canvas);
            }
        };
        overlay.setWillNotDraw(false);
        TextView instruction = new TextView(mActivity);
        instruction.setText(step.step_title + "\n" + step.step_description);
        instruction.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text is left-aligned with the area. On a 2000-pixel-high view, an area with bottom 1700
        // puts the text at 1700, while one spanning 1600 to 1850 puts it at 1400. The 200 pixels
        // is fixed room, not the text's measured height.
        params.leftMargin = rect.left;
        // Below the area where it fits, else above it.
        params.topMargin = rect.bottom + 200 < decorView.getHeight() ? rect.bottom : Math.max(0, rect.top - 200);
        overlay.addView(instruction, params);
        // Added to the decor view itself, so the overlay covers the whole window on top of the
        // activity's content.
        decorView.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlayView = overlay;

        // The wrapper gets the area's two corners, the original callback and the service's
        // UserInteraction, which receives the touches it forwards.
        mWindowCallBacks = new MyWindowCallBacks(mOriginalCallback, mActivity,
                new Point(rect.left, rect.top), new Point(rect.right, rect.bottom), mUserInteraction);
        // A fresh wrapper starts as not finished. finishGuide later marks whichever wrapper is
        // current as finished.
        mWindowCallBacks.setFinishGuide(false);
        mActivity.getWindow().setCallback(mWindowCallBacks);

        if (step.step_audio != null) {
            // The CDN signature is appended to the audio URL, just as
            // ViewPagerSlideShowImageAdapter appends it to image URLs.
            MGMediaPlayer.getInstance(this).playAudio(step.step_audio + MyGuideApplication.mCDNSignature);
        }
    }

    /**
     * Reached through mUserInteraction. Only an ACTION_UP while an overlay is shown advances the
     * tour.
     */
    public void onUserInteraction(MotionEvent event) {
        // The overlay goes with the tap that ends its step, so a second tap does not skip a step.
        if (event.getAction() == MotionEvent.ACTION_UP && mOverlayView != null) {
            // Removed before the index moves, so the null overlay blocks further advances until
            // showArea adds the next one.
            removeOverlay();
            mStepIndex++;
            if (mStepIndex < mTour.steps.size()) {
                // Touches stay gated to the current area until the next one is found.
                mHandler.postDelayed(this::showStep, NEXT_STEP_DELAY_MS);
            } else {
                finishGuide();
            }
        }
    }

    private void removeOverlay() {
        if (mOverlayView != null && mOverlayView.getParent() != null) {
            ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
        }
        mOverlayView = null;
    }

    /**
     * Reached from a failed lookup or after the last step. It handles runs both with and without
     * screen capture.
     */
    private void finishGuide() {
        if (mWindowCallBacks != null) {
            // Marks the current wrapper finished before the original callback goes back on the
            // window.
            mWindowCallBacks.setFinishGuide(true);
        }
        mActivity.getWindow().setCallback(mOriginalCallback);
        removeOverlay();
        MGMediaPlayer.getInstance(this).stopMediaPlayer();
        // The three capture objects are created together, so one check covers all of them.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mImageReader.close();
            mMediaProjection.stop();
        }
        // Because of START_NOT_STICKY, the stopped service is not restarted on its own.
        stopSelf();
    }
}
