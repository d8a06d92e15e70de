/*
 * Backs a settings screen that shows the app version, a banner ad or purchase state, and share,
 * email, rate and buy actions. onCreateView inflates the layout and binds the views.
 * onActivityCreated then injects the EventBus and SharedPreferences, sets the default remove-ads
 * text and fills in the version label, and onStart registers for events; onStart and the banner
 * logic both need those injected fields. The banner is refreshed whenever the fragment becomes
 * visible to the user or an InAppPurchaseEvent arrives, and a stored purchase flag decides between
 * loading an ad and showing the restore-purchase state. The buy tap is only forwarded to a
 * listener set through initiateInterface.
 */
package com.dravanex.golearningbus.feature.removeAds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravanex.golearningbus.R;
import com.dravanex.golearningbus.SalesUApplication;
import com.dravanex.golearningbus.constants.SalesUConstants;
import com.dravanex.golearningbus.util.AmplitudeUtil;
import com.dravanex.golearningbus.util.IabHelper;
import com.dravanex.golearningbus.util.JavaUtil;
import com.dravanex.golearningbus.view.LoadDataFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.json.JSONObject;

public class RemoveAdsFragment
        extends LoadDataFragment {

    @Inject
    EventBus mEventBus;
    @Inject
    SharedPreferences mSharedPreference;
    @BindView(R.id.build_number_value)
    AppCompatTextView mBuildVersionNameView;
    @BindView(R.id.profile_setting)
    RelativeLayout mProfileSetting;
    @BindView(R.id.profile_change_password)
    RelativeLayout mProfileChangePAssword;
    @BindView(R.id.restore_purchase_app_layout)
    RelativeLayout mRestorePurchaseLayout;
    @BindView(R.id.share_progress_logout)
    RelativeLayout mShareProgressView;
    @BindView(R.id.logout_text)
    AppCompatTextView mLogoutText;
    @BindView(R.id.restore_this_apptext)
    AppCompatTextView mRestoreText;
    @BindView(R.id.restore_purchase_this_app_icon_view)
    AppCompatImageView mRestoreImageView;
    @BindView(R.id.adView)
    AdView mAdView;
    /**
     * Set only through initiateInterface; until then it is null and a tap on the buy row does
     * nothing.
     */
    RemoveAdsFragmentInterface mRemoveAdsFragmentInterface;
    @BindDrawable(R.drawable.ic_removead)
    Drawable mRemoveAdIcon;
    @BindDrawable(R.drawable.restore_icon)
    Drawable mRestoreIcon;
    @BindString(R.string.remove_ads_text)
    String mRemoveAdsText;
    @BindString(R.string.remove_ads)
    String mRemoveAds;
    @BindString(R.string.restore_purchase)
    String mRestorePurchase;
    @BindString(R.string.already_purchased)
    String mAlReadyPurchased;
    @BindString(R.string.something__went_wrong)
    String mSomeThingWentWrong;
    @BindString(R.string.network_message)
    String mNetworkMessage;
    @BindString(R.string.email_address)
    String mEmailAddress;
    @BindString(R.string.email_us_feedback_for)
    String mEmailFeedbackFor;
    @BindString(R.string.app_name)
    String mAppName;
    @BindString(R.string.email_us_application_android)
    String mApplicationOnAndroid;
    @BindString(R.string.sign_in_sign_up_text)
    String mSignInSignUpLabel;

    IabHelper mHelper;
    boolean mIsNotificationPaymentCheckComplete;
    /**
     * Taken in onCreateView; when it is null, onActivityCreated skips both injection and the
     * version lookup.
     */
    Context mContext;

    private String mPackageName = "com.galvatro.myguideplayer";

    private boolean mIsAppInstallOrNot;
    /**
     * Filled from the package info in onActivityCreated; before that, or if the lookup fails, the
     * email body shows null and 0.
     */
    private String mVersionName;
    private int mVersionCode;

    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_screen, container, false);
        // The unbinder is kept for onDestroyView, which releases the views bound here.
        mUnbinder = ButterKnife.bind(this, view);
        mContext = getContext();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which lets setUpBannerImage and setUserVisibleHint skip
        // work when they are called while no view exists.
        mUnbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection happens here rather than in onCreate, so mEventBus and mSharedPreference stay
        // null until the first onActivityCreated; onStart runs after this and relies on it.
        if (mContext != null) {
            initializeComponent();
            initialize();

            try {
                // Looks up this app's own package with no flags; NameNotFoundException only prints
                // a stack trace, which leaves the label unset and the fields at null and 0.
                PackageInfo appInfo = mContext.getPackageManager()
                                              .getPackageInfo(mContext.getPackageName(), 0);
                if (appInfo != null) {
                    mVersionName = appInfo.versionName;
                    mVersionCode = appInfo.versionCode;

                    // For versionName 2.3 and versionCode 41, the label reads 2.3 (41).
                    mBuildVersionNameView.setText(mVersionName + " (" + mVersionCode + ")");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void initialize() {
        // Starts in the not-purchased state, with remove-ads text and icon and the buy row hidden;
        // setUpBannerImage may later switch the text and icon to restore-purchase.
        mRestoreText.setText(mRemoveAds);
        mRestoreImageView.setImageDrawable(mRemoveAdIcon);
        mRestorePurchaseLayout.setVisibility(View.GONE);
    }

    public void initiateInterface(RemoveAdsFragmentInterface removeAdsFragmentInterface) {
        mRemoveAdsFragmentInterface = removeAdsFragmentInterface;
    }

    @OnClick(R.id.share_app)
    public void shareAppWithFriends() {
        // The tap is logged before the intent is built, so it is counted even if no share target
        // opens.
        AmplitudeUtil.logAmplitudeEvent("share_tapped");
        try {
            Intent shareFeedbackIntent = new Intent(Intent.ACTION_SEND);
            shareFeedbackIntent.setType("text/plain");
            shareFeedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
                                         getResources().getString(R.string.app_name));
            String shareBody =
                    "\n" +
                    getResources().getString(R.string.app_name) + "\n\n";
            // The text is a newline, the app name, a blank line, then PLAY_STORE_URL with the
            // package name appended directly, so the link is that constant plus this app's id.
            shareFeedbackIntent.putExtra(Intent.EXTRA_TEXT,
                                         shareBody + SalesUConstants.PLAY_STORE_URL +
                                         mContext.getPackageName() +
                                         "\n\n");
            // Any exception from building or launching is swallowed, so a failed share leaves no
            // trace beyond the logged event.
            startActivity(Intent.createChooser(shareFeedbackIntent, "choose one"));
        } catch (Exception e) {
            // do nothing
        }
    }

    @OnClick(R.id.restore_purchase_app_layout)
    public void installTheAppButton() {
        if (mRemoveAdsFragmentInterface != null) {
            mRemoveAdsFragmentInterface.buyNowButtonEvent();
        }
    }

    @OnClick(R.id.email_us_layout)
    public void emailUsLayout() {
        try {
            String osVersion;
            osVersion = Build.VERSION.RELEASE;
            // The body is sent with a leading space, followed by a greeting and lines for version
            // name, version code, OS release and device name, each ending in a newline.
            String mailDeviceDetail = "Hi\n" + "\n";
            mailDeviceDetail += "My Device Specification\n" + "Version Name: " + mVersionName +
                                "\n" + "Version Code: " + mVersionCode +
                                "\n" + "OS Version: " +
                                osVersion + "\n" + "Phone Manufacture: " + JavaUtil.getDeviceName() +
                                "\n";
            String content = mailDeviceDetail;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                 new String[]{"team@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                 mEmailFeedbackFor + " " + mAppName + " " +
                                 mApplicationOnAndroid);
            emailIntent.putExtra(Intent.EXTRA_TEXT, " " + content);
            emailIntent.setType("text/html");
            // setPackage limits the send intent to one mail app package; only
            // ActivityNotFoundException is caught, and it is dropped silently.
            emailIntent.setPackage("com.google.android.gm");

            mContext.startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

    @OnClick(R.id.rate_this_app_layout)
    public void rateThisApp() {
        // The market: scheme is tried first; if no activity handles it, the same package id is
        // opened as a PLAY_STORE_URL link instead.
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    SalesUConstants.PLAY_STORE_URL + mContext.getPackageName())));
        }
    }

    /**
     * Needs mContext to be an Activity whose application is a SalesUApplication, or the casts
     * throw ClassCastException; this fills the injected fields.
     */
    private void initializeComponent() {
        ((SalesUApplication) ((Activity) mContext).getApplication()).getApplicationModule()
                                                                    .inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground while unregister happens only in
        // onDestroy, so the isRegistered check avoids registering twice.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventBus.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view or injection exist; the guards in setUpBannerImage
        // and the null check below cover that.
        if (isVisibleToUser) {
            setUpBannerImage();
        } else {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }

    }

    private void setUpBannerImage() {
        // Relies on mSharedPreference and the bound views, which exist only after
        // onActivityCreated and onCreateView have run, and until onDestroyView; before or after,
        // nothing is done.
        if (mSharedPreference == null || mAdView == null) {
            return;
        }
        // The flag defaults to false, so a missing key shows ads. When it is set, the ad and the
        // buy row are hidden and the row switches to restore-purchase text and icon.
        if (mSharedPreference.getBoolean(SalesUConstants.IS_USER_ALREADY_PURCHASE_ITEM, false)) {
            mAdView.setVisibility(View.GONE);
            mRestorePurchaseLayout.setVisibility(View.GONE);
            mRestoreText.setText(mRestorePurchase);
            mRestoreImageView.setImageDrawable(mRestoreIcon);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            // A fresh AdRequest is built and loaded each time the page becomes visible or a
            // purchase event arrives.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * EventBus calls this by its onEvent name for each posted InAppPurchaseEvent while registered,
     * between onStart and onDestroy. The event content is not read; it only prompts a re-read of
     * the stored purchase flag.
     */
    public void onEvent(InAppPurchaseEvent inAppPurchaseEvent) {
        if (inAppPurchaseEvent != null) {
            setUpBannerImage();
        }
    }

    /**
     * Logs EVENT_LAUNCH_SUCCESSFULLY with the guide app name and an already-installed flag set to
     * the string true; any failure, such as a JSONException from put, is ignored.
     */
    private void triggerAmplitudeForAppIsAlreadyInstallInDevice() {
        try {
            JSONObject eventProperty = new JSONObject();
            eventProperty.put(AmplitudeUtil.APPLICATION_NAME,
                              mContext.getResources()
                                      .getString(R.string.my_guide_app_name));
            eventProperty.put(AmplitudeUtil.OPEN_MY_GUIDE_APP_IS_ALREADY_INSTALL_IN_DEVICE, "true");
            AmplitudeUtil.logAmplitudeEvent(AmplitudeUtil.EVENT_LAUNCH_SUCCESSFULLY,
                                            eventProperty);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sends the same event and app-name property as the method above, but flags navigation to
     * install instead of an existing install.
     */
    private void triggerAmplitudeForDownloadNowAndNavigatingToPlayStore() {
        try {
            JSONObject eventProperty = new JSONObject();
            eventProperty.put(AmplitudeUtil.APPLICATION_NAME,
                              mContext.getResources()
                                      .getString(R.string.my_guide_app_name));
            eventProperty.put(AmplitudeUtil.NAVIGATING_TO_INSTALL_MY_GUIDE_APP, "true");
            AmplitudeUtil.logAmplitudeEvent(AmplitudeUtil.EVENT_LAUNCH_SUCCESSFULLY,
                                            eventProperty);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * view to communicate click event click in Remove ads screen
     */
    public interface RemoveAdsFragmentInterface {

        /**
         * Buy now button view click event
         */
        void buyNowButtonEvent();
    }
}
