/*
 * Robolectric tests of the settings page that MainActivity shows: the version row, the share,
 * email and rate rows, and the ad banner. One TestHost server is started per class, and a new
 * program is launched before each test. The server also collects the analytics events the app
 * uploads. Row taps go through tap, which runs queued main-thread work. Rows that open a chooser
 * are unwrapped by tapAndGetChosen.
 */
package com.dravanex.golearningbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.dravanex.golearningbus.constants.SalesUConstants;
import com.dravanex.golearningbus.feature.removeAds.InAppPurchaseEvent;
import com.dravanex.golearningbus.feature.removeAds.RemoveAdsFragment;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Replaced before every test, so no state carries across tests through the activity.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.server();
    }

    @Before
    public void startProgram() throws Exception {
        activity = TestHost.startProgram().get();
    }

    /** Taps a row; its click handler lets the next tap through once the main thread runs again. */
    private void tap(int rowId) {
        // Clicks the row by id. The row must exist in the activity's current layout.
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapAndGetChosen(int rowId) {
        tap(rowId);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Every shared row wraps its intent in a chooser. The intent under test is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void versionRowShowsNameAndCodeAndRemoveAdsRowIsHidden() {
        // Expects versionName 1.0.0 and versionCode 1, shown as name followed by the code in
        // parentheses.
        assertEquals("1.0.0 (1)", ((TextView) activity.findViewById(R.id.build_number_value)).getText().toString());
        // With no purchase flag stored, the restore row is hidden, and the row reads Remove ads
        // with the remove-ad icon.
        assertEquals(View.GONE, activity.findViewById(R.id.restore_purchase_app_layout).getVisibility());
        assertEquals("Remove ads", ((TextView) activity.findViewById(R.id.restore_this_apptext)).getText().toString());
        ImageView icon = activity.findViewById(R.id.restore_purchase_this_app_icon_view);
        assertEquals(R.drawable.ic_removead, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsAppNameStoreLinkAndPackageAndLogsTheTap() throws Exception {
        Intent send = tapAndGetChosen(R.id.share_app);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is also the assertion message, so a failure prints what was sent.
        assertTrue(text, text.contains("Go Learning Bus"));
        assertTrue(text, text.contains(SalesUConstants.PLAY_STORE_URL + "com.dravanex.golearningbus"));

        java.util.List<String> analytics = TestHost.server().analyticsEvents();
        // Forces an upload on each poll, so the event reaches the server without waiting for the
        // client's own schedule. waitFor repeats until the server has seen share_tapped.
        TestHost.waitFor(() -> {
            Amplitude.getInstance().uploadEvents();
            return analytics.contains("share_tapped");
        });
    }

    @Test
    public void emailUsAddressesTheMailAppWithDeviceDetails() {
        Intent email = tapAndGetChosen(R.id.email_us_layout);
        // The email intent is aimed at the Gmail package, not at any mail app.
        assertEquals("com.google.android.gm", email.getPackage());
        assertEquals("Feedback for Go Learning Bus application on Android", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // Device details are labelled lines joined by newlines, starting with version name,
        // version code and OS version.
        assertTrue(text, text.contains("Version Name: 1.0.0\nVersion Code: 1\nOS Version: " + Build.VERSION.RELEASE));
        assertTrue(text, text.contains("Phone Manufacture: " + Build.MANUFACTURER));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebStore() {
        // With checkActivities on, starting an intent that nothing resolves fails, so only
        // registered intents can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(SalesUConstants.PLAY_STORE_URL + "com.dravanex.golearningbus"));
        // At first only the web link resolves, so the rate row has to fall back to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        ShadowActivity shadowActivity = shadowOf(activity);

        tap(R.id.rate_this_app_layout);
        assertEquals(web.getData(), shadowActivity.getNextStartedActivity().getData());

        // Once the market link resolves as well, the same row prefers it over the web link.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravanex.golearningbus"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        tap(R.id.rate_this_app_layout);
        assertEquals(market.getData(), shadowActivity.getNextStartedActivity().getData());
    }

    @Test
    public void bannerFollowsPurchaseFlagAndPageVisibility() {
        // A pager may mark a page visible before it has a view.
        new RemoveAdsFragment().setUserVisibleHint(true);
        // The stray fragment above has no view and is not attached. The call must not throw and
        // must leave this activity's banner alone.
        View adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) adView).getChildAt(0)).getText().toString());

        // commit writes synchronously, so the flag is already stored when the event is handled.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(SalesUConstants.IS_USER_ALREADY_PURCHASE_ITEM, true).commit();
        // The assertions right after this require that the shown page handles the event during
        // post.
        EventBus.getDefault().post(new InAppPurchaseEvent());
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals("Restore purchase", ((TextView) activity.findViewById(R.id.restore_this_apptext)).getText().toString());
        ImageView icon = activity.findViewById(R.id.restore_purchase_this_app_icon_view);
        assertEquals(R.drawable.restore_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Clearing removes the flag, which then reads as not bought.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A visibility change alone makes the page check the flag again: visible with no purchase
        // shows the banner, and hidden hides it.
        page.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, adView.getVisibility());
        page.setUserVisibleHint(false);
        assertEquals(View.GONE, adView.getVisibility());
    }
}
