/*
 * Wraps an activity window's original Window.Callback and forwards every call to it, except
 * touches, which it filters while a guide runs. During a guide, a touch reaches the app only if it
 * falls strictly inside the rectangle from topLeft to bottomRight, and such touches also notify
 * the activity and the overlay's UserInteraction. Touches outside that rectangle are swallowed.
 * While the finish flag is true, which is the starting state, all touches pass through unchanged.
 * The remaining overrides only delegate, and some also log.
 */
package com.galvatro.myguidecreator.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.galvatro.myguidecreator.OverlayViewService;

public class MyWindowCallBacks implements Window.Callback {

    /**
     * Every forwarded call goes here, so it must be non-null for all methods except
     * onWindowFocusChanged, which checks for null.
     */
    private final Window.Callback originalCallback;
    private final Activity activity;
    /**
     * Compared directly with the touch's getX and getY, so these points must use the same
     * coordinate space as those values. The bounds are exclusive.
     */
    private Point topLeft, bottomRight;
    private OverlayViewService.UserInteraction userInteraction;
    /**
     * Starts true, so touches pass through untouched until a guide calls setFinishGuide(false).
     */
    private boolean isFinishGuide = true;

    public MyWindowCallBacks(Window.Callback originalCallback, Activity activity,
                             Point topLeft, Point bottomRight, OverlayViewService.UserInteraction userInteraction) {
        this.originalCallback = originalCallback;
        this.activity = activity;
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        this.userInteraction = userInteraction;
    }

    public void setFinishGuide(boolean finishGuide){

       this.isFinishGuide = finishGuide;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return originalCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return originalCallback.dispatchKeyShortcutEvent(event);
    }

    /**
     * The switch has only a default branch, so down, move and up actions all take the same path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                if (activity != null) {

                    float newX = event.getX();
                    float newY = event.getY();

                    if (newX > topLeft.x) {
                        Log.e("user1", "newX > topLeft.x");
                    }

                    if (newX < bottomRight.x) {
                        Log.e("user2", "newX < bottomRight.x");
                    }

                    if (newY > topLeft.y) {
                        Log.e("user3", "newY > topLeft.y");
                    }

                    if (newY < bottomRight.y) {
                        Log.e("user4", "newY < bottomRight.y");
                    }
                    // Example with topLeft (100,200) and bottomRight (300,400): a touch at
                    // (150,250) is forwarded and reported. A touch at (300,250) fails newX < 300
                    // and is swallowed while a guide runs.
                    if (newX > topLeft.x && newX < bottomRight.x && newY > topLeft.y && newY < bottomRight.y && !isFinishGuide) {
                        activity.onUserInteraction();
                        Log.e("user", "onUserInteraction");
                        userInteraction.onUserInteraction(event);
                        return originalCallback.dispatchTouchEvent(event);
                    }
                    // Outside the target with no guide running, the touch goes through as normal.
                    if(isFinishGuide){
                        return originalCallback.dispatchTouchEvent(event);
                    }
                }
                // Reached when the activity is null, or when a guide is running and the touch
                // missed the target. Returning true marks the event consumed, so no view receives
                // it.
                Log.e("event", "" + event.getAction());
        }
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return originalCallback.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return originalCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return originalCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return originalCallback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return originalCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return originalCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return originalCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return originalCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        originalCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        originalCallback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The only forwarding method that tolerates a null original callback.
        if (originalCallback != null) {
            originalCallback.onWindowFocusChanged(hasFocus);
        }
        Log.e("onWindow Focus", hasFocus + "");
    }

    @Override
    public void onAttachedToWindow() {
        Log.e("originalCallback", "onAttachedToWindow");
        originalCallback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.e("originalCallback", "onDetachedFromWindow");
        originalCallback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Log.e("originalCallback", "onPanelClosed");
        originalCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        Log.e("originalCallback", "onSearchRequested");
        return originalCallback.onSearchRequested();
    }

    /**
     * The platform calls this only from API 23 on, where SearchEvent exists.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        Log.e("originalCallback", "searchEvent");
        return originalCallback.onSearchRequested(searchEvent);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        Log.e("originalCallback", "onWindowStartingActionMode");
        return originalCallback.onWindowStartingActionMode(callback);
    }

    /**
     * The typed action-mode variant is likewise called only from API 23 on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return originalCallback.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        originalCallback.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        originalCallback.onActionModeFinished(mode);
    }
}
