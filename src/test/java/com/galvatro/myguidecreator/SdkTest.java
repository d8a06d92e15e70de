package com.galvatro.myguidecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanex.golearningbus.MainActivity;
import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.feature.details.activity.MGGuideDetailActivity;
import com.galvatro.myguidecreator.feature.guides.adapter.GuideAdapter;
import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;
import com.galvatro.myguidecreator.restapi.model.User;
import com.galvatro.myguidecreator.util.AppSessionManager;
import com.galvatro.myguidecreator.util.MyGuideApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private static final List<String> FIRST_PAGE = Arrays.asList("Welcome to the app", "Booking a seat",
            "Paying for a ticket", "Bus timetable", "Saving favourite stops", "Night bus lessons", "Sharing a lesson",
            "Profile settings", "Changing the password", "Quiz at the bus stop");

    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.server();
    }

    @Before
    public void startProgram() throws Exception {
        main = TestHost.startProgram();
    }

    private static View icon(android.app.Activity activity) {
        return activity.getWindow().getDecorView().findViewById(FloatingViewService.FLOATING_VIEW_ID);
    }

    private static List<String> titles(android.app.Activity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TestHost.guides(list).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) TestHost.row(list, i).findViewById(R.id.tour_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startSignsInSavesTheUserAndShowsTheIcon() {
        User user = new AppSessionManager(RuntimeEnvironment.getApplication()).getUser();
        assertEquals("7", user.organizationId);
        assertNotNull(user.accesstoken);
        assertNotNull(MyGuideApplication.mCDNSignature);
        assertNotNull(icon(main.get()));
    }

    @Test
    public void aRefusedKeyIsAskedAgainOnlyAfterAWait() {
        ShadowLog.clear();
        new MyGuideApplication.Builder(RuntimeEnvironment.getApplication(), "unknown-key", "https://golearningbus.example/").build();
        TestHost.waitFor(() -> refusals("MyGuide") == 1 && refusals("Error") == 1);
        long later = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < later) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, refusals("MyGuide"));

        // The next try, once the wait has passed; the test ends when its answer is in.
        TestHost.waitFor(() -> refusals("Error") == 2);
    }

    private static long refusals(String tag) {
        return ShadowLog.getLogsForTag(tag).stream()
                .filter(log -> log.msg.contains("Invalid") || log.msg.contains("401")).count();
    }

    @Test
    public void builderRefusesMissingContextPermissionAndKey() {
        Application application = RuntimeEnvironment.getApplication();
        assertThrows(IllegalArgumentException.class, () -> new MyGuideApplication.Builder(null, "key", "https://a.example/"));
        assertThrows(IllegalArgumentException.class, () -> new MyGuideApplication.Builder(application, "", "https://a.example/"));
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .requestedPermissions = new String[0];
        assertThrows(IllegalArgumentException.class, () -> new MyGuideApplication.Builder(application, "key", "https://a.example/"));
    }

    @Test
    public void iconShowsOnHostActivitiesOnlyAndOpensTheList() {
        icon(main.get()).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MGHomeDialogActivity.class.getName(), opened.getComponent().getClassName());

        main.pause();
        assertNull(icon(main.get()));
        assertNull(icon(Robolectric.buildActivity(MGHomeDialogActivity.class, opened).setup().get()));
        Intent detail = new Intent(main.get(), MGGuideDetailActivity.class).putExtra("tour_id", 101).putExtra("tour_title", "Welcome to the app");
        ActivityController<MGGuideDetailActivity> details = Robolectric.buildActivity(MGGuideDetailActivity.class, detail).setup();
        assertNull(icon(details.get()));
        details.pause();
        main.resume();
        assertNotNull(icon(main.get()));
    }

    @Test
    public void listPagesRefreshesSearchesAndCloses() throws Exception {
        MGHomeDialogActivity list = TestHost.openGuideList(main).get();
        RecyclerView recyclerView = TestHost.guides(list);
        assertEquals(FIRST_PAGE, titles(list));

        // Pulled to refresh: the first page again, each guide once, after the main thread's frames.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeToRefresh))).onRefresh();
        assertEquals(0, recyclerView.getAdapter().getItemCount());
        TestHost.waitFor(() -> recyclerView.getAdapter().getItemCount() >= 10);
        long settled = System.currentTimeMillis() + 1000;
        TestHost.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(FIRST_PAGE, titles(list));

        // The end of the list in view: the next page comes after the first.
        recyclerView.scrollToPosition(9);
        TestHost.waitFor(() -> recyclerView.getAdapter().getItemCount() == 13);
        List<String> all = titles(list);
        assertEquals(FIRST_PAGE, all.subList(0, 10));
        assertEquals(Arrays.asList("Offline lessons", "Bus stop reminders", "Contacting support"), all.subList(10, 13));

        EditText search = list.findViewById(R.id.edit_search);
        search.setText("bus");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.waitFor(() -> TestHost.guides(list).getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Bus timetable", "Night bus lessons", "Quiz at the bus stop", "Bus stop reminders"), titles(list));
        View cross = list.findViewById(R.id.iv_cross_button);
        assertEquals(View.VISIBLE, cross.getVisibility());

        cross.performClick();
        assertEquals(View.GONE, cross.getVisibility());
        TestHost.waitFor(() -> TestHost.guides(list).getAdapter().getItemCount() >= 10);
        assertEquals(FIRST_PAGE, titles(list).subList(0, 10));

        list.findViewById(R.id.iv_back_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void tappingAGuideOffersShowMeInlineModeAndCancel() {
        MGHomeDialogActivity list = TestHost.openGuideList(main).get();
        TestHost.row(list, 0).findViewById(R.id.tour_title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Show me", "Inline mode"), Arrays.asList(shadowOf(dialog).getItems()));
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
