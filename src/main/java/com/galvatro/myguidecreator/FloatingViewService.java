/*
 * Keeps a floating MyGuide button on whatever activity OverlayViewService.mActivity holds at start
 * time. Each start command rebuilds the button: any earlier one is removed, then a teal text view
 * is added to the bottom-end of that activity's decor view, and tapping it opens
 * MGHomeDialogActivity. The running instance is published in a static field from onCreate to
 * onDestroy.
 */
package com.galvatro.myguidecreator;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;

/**
 * Shows the floating MyGuide icon on the current activity's window; a tap on it opens the guide
 * list.
 */
public class FloatingViewService extends Service {

    // MyGuideApplication removes a view with this id from every newly created activity's window.
    public static final int FLOATING_VIEW_ID = 8;

    private static FloatingViewService sServiceObject;
    private View mFloatingView;

    /**
     * Null before onCreate and again after onDestroy.
     */
    public static FloatingViewService getServiceObject() {
        return sServiceObject;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sServiceObject = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showView();
        // START_STICKY lets the system recreate the service after it is killed. The intent is
        // ignored, so showView simply runs again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        hideView();
        sServiceObject = null;
        super.onDestroy();
    }

    public void showView() {
        // Until other code sets the activity, a start command shows nothing.
        final Activity activity = OverlayViewService.mActivity;
        if (activity == null) {
            return;
        }
        // Clears any earlier button first, so repeated starts leave a single button.
        hideView();
        TextView icon = new TextView(activity);
        icon.setId(FLOATING_VIEW_ID);
        icon.setText(R.string.my_guide_app_name);
        icon.setTextColor(Color.WHITE);
        icon.setBackgroundColor(Color.rgb(0, 121, 107));
        icon.setPadding(24, 24, 24, 24);
        // The lambda captures this activity, so a tap opens the guide list from it even if
        // mActivity changes later.
        icon.setOnClickListener(v -> activity.startActivity(new Intent(activity, MGHomeDialogActivity.class)));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(icon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        mFloatingView = icon;
    }

    /**
     * Does nothing when no button exists or it is already detached. The reference is cleared in
     * every case.
     */
    public void hideView() {
        if (mFloatingView != null && mFloatingView.getParent() != null) {
            ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
        }
        mFloatingView = null;
    }
}
