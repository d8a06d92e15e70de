/*
 * Drives the guide detail screen that "Show me" opens from the guide list. It checks the four tabs
 * (video, slideshow, GIF, PDF) against the guides the local server holds, and also covers
 * recreation after another guide has been opened, leaving before the guide arrives, and the error
 * toasts. Each test starts the program and opens the list. showMe then picks mode 0 on a row,
 * builds the detail activity from the intent the list started, and waits until the tab layout has
 * four tabs, which is when the guide's data has been applied. Tab pages are found by the tag
 * FragmentPagerAdapter gives them. Media addresses are the server's files/media/ prefix plus a
 * file name and MyGuideApplication.mCDNSignature.
 */
package com.galvatro.myguidecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.feature.details.activity.MGGuideDetailActivity;
import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;
import com.galvatro.myguidecreator.util.MyGuideApplication;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailTest {

    /**
     * Set once for the class from the server's URL. The tests expect every media address to start
     * with it.
     */
    private static String files;
    /**
     * A new list activity for each test, opened on a program that was started again.
     */
    private MGHomeDialogActivity list;

    @BeforeClass
    public static void startServer() throws Exception {
        files = TestHost.server().url() + "files/media/";
    }

    @Before
    public void openList() {
        // openGuideList waits until at least 10 rows are in the adapter, so positions 0 to 3 can
        // be used right away.
        list = TestHost.openGuideList(TestHost.startProgram()).get();
    }

    /** "Show me" on the guide at the position; its tabs once they are made. */
    private MGGuideDetailActivity showMe(int position) {
        // Mode 0 is the first item in the mode dialog, "Show me".
        TestHost.chooseMode(list, position, 0);
        // Under Robolectric the list only records the intent it started, so the detail activity is
        // built from it here.
        Intent intent = shadowOf(list).getNextStartedActivity();
        MGGuideDetailActivity details = Robolectric.buildActivity(MGGuideDetailActivity.class, intent).setup().get();
        // The tab count reaches 4 only after the guide's details have arrived, so a test that
        // returns from here can read its titles, pages and media.
        TestHost.waitFor(() -> ((TabLayout) details.findViewById(R.id.tab_layout)).getTabCount() == 4);
        return details;
    }

    /** The tab's page, found by the name its pager adapter gives it. */
    private static Fragment page(MGGuideDetailActivity details, int tab) {
        // This tag is the one FragmentPagerAdapter gives each page it makes, built from the
        // pager's id and the position. It finds only pages the pager has already made.
        return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.masterViewPager + ":" + tab);
    }

    @Test
    public void opensTitledWithFourTabsAndTheirIcons() {
        MGGuideDetailActivity details = showMe(0);
        // The action bar title is the guide's title, as the list row passed it.
        assertEquals("Welcome to the app", details.getSupportActionBar().getTitle().toString());
        TabLayout tabs = details.findViewById(R.id.tab_layout);
        String[] titles = {"Video", "Slideshow", "GIF", "PDF"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
    }

    @Test
    public void videoPlaysTheFirstMediaFileItsControlsToggleTheActionBarAndExitCloses() {
        MGGuideDetailActivity details = showMe(0);
        PlayerView playerView = details.findViewById(R.id.videoFullScreenPlayer);
        // The media file names show that the row at position 0 is tour 101. The player's first
        // item is that tour's video.
        assertEquals(files + "tour-101.mp4" + MyGuideApplication.mCDNSignature,
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // The action bar slides in and out, so each check comes once its animation has run.
        ActionBar actionBar = details.getSupportActionBar();
        playerView.showController();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bar's state at the start is read, not assumed. The test then only needs hiding the
        // controls to flip it and showing them to bring it back.
        boolean shown = actionBar.isShowing();
        playerView.hideController();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(!shown, actionBar.isShowing());
        playerView.showController();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, actionBar.isShowing());
        // The previous and next buttons of the player stay gone.
        assertEquals(View.GONE, details.findViewById(R.id.exo_prev).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.exo_next).getVisibility());

        // A page the pager detaches and attaches again gets a new view on the same player.
        Fragment video = page(details, 0);
        // commitNow runs the detach and then the attach at once, so the page's view is made again
        // before the assertion reads it.
        details.getSupportFragmentManager().beginTransaction().detach(video).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(video).commitNow();
        assertNotNull(((PlayerView) video.getView().findViewById(R.id.videoFullScreenPlayer)).getPlayer());

        // The exit button finishes the activity.
        details.findViewById(R.id.imageViewExit).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void slideshowShowsEachStepWithItsTitleNumberAndImage() {
        MGGuideDetailActivity details = showMe(0);
        TextView title = details.findViewById(R.id.step_title);
        TextView current = details.findViewById(R.id.step_current_count);
        // The slideshow opens on step 1 of 3, with that step's title.
        assertEquals("Open the menu", title.getText().toString());
        assertEquals("1", current.getText().toString());
        assertEquals("3", ((TextView) details.findViewById(R.id.step_total_count)).getText().toString());

        ViewPager images = details.findViewById(R.id.imageViewPager);
        // Passing false means no smooth scroll, so the page change reaches the title and counter
        // before the next assertions run.
        images.setCurrentItem(1, false);
        assertEquals("Choose a lesson", title.getText().toString());
        assertEquals("2", current.getText().toString());
        // The images load in the background, so this waits until each page holds a bitmap. With
        // the pager on item 1 and one page kept on each side, pages 0, 1 and 2 are all made, which
        // gives three children.
        TestHost.waitFor(() -> images.getChildCount() == 3
                && ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) images.getChildAt(1)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) images.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
        // The bitmap of step 2's screen is 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void gifTabLoadsTheGifOrSaysThereIsNone() {
        // The GIF tab of tour 101 loads the tour's GIF address.
        WebView gif = page(showMe(0), 2).getView().findViewById(R.id.webview1);
        assertEquals(files + "tour-101.gif" + MyGuideApplication.mCDNSignature, shadowOf(gif).getLastLoadedUrl());

        // The guide at position 1 has no GIF, so its GIF tab shows this message instead.
        TextView message = page(showMe(1), 2).getView().findViewById(R.id.empty_view_message);
        assertEquals("No Giphy URL found", message.getText().toString());
    }

    @Test
    public void pdfTabLoadsTheViewerWithThePdfAddressEncoded() throws Exception {
        WebView pdf = page(showMe(0), 3).getView().findViewById(R.id.webview1);
        // The PDF is shown through the Google Docs viewer, with the PDF's full address URL-encoded
        // as UTF-8 into the url parameter.
        assertEquals("https://docs.google.com/viewer?embedded=true&url="
                        + URLEncoder.encode(files + "tour-101.pdf" + MyGuideApplication.mCDNSignature, "UTF-8"),
                shadowOf(pdf).getLastLoadedUrl());
    }

    @Test
    public void recreatedOnThePdfTabAfterAnotherGuideOpenedShowsItsOwnGuideWithTheVideoPaused() {
        // The first guide is opened and left on the PDF tab. Opening the guide at position 1 after
        // it checks that recreating the first screen still shows its own guide and not the last
        // one opened.
        TestHost.chooseMode(list, 0, 0);
        ActivityController<MGGuideDetailActivity> first =
                Robolectric.buildActivity(MGGuideDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TestHost.waitFor(() -> ((TabLayout) first.get().findViewById(R.id.tab_layout)).getTabCount() == 4);
        ((ViewPager) first.get().findViewById(R.id.masterViewPager)).setCurrentItem(3, false);
        showMe(1);

        // recreate destroys the activity and builds it again from its saved state, so the same
        // pager, player and web pages have to come back.
        first.recreate();
        MGGuideDetailActivity details = first.get();
        TestHost.waitFor(() -> ((TabLayout) details.findViewById(R.id.tab_layout)).getTabCount() == 4);
        // The PDF tab, index 3, is still the current page after recreation.
        assertEquals(3, ((ViewPager) details.findViewById(R.id.masterViewPager)).getCurrentItem());
        Player player = ((PlayerView) page(details, 0).getView().findViewById(R.id.videoFullScreenPlayer)).getPlayer();
        assertEquals(files + "tour-101.mp4" + MyGuideApplication.mCDNSignature,
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(files + "tour-101.gif" + MyGuideApplication.mCDNSignature,
                shadowOf((WebView) page(details, 2).getView().findViewById(R.id.webview1)).getLastLoadedUrl());
        assertEquals("3", ((TextView) details.findViewById(R.id.step_total_count)).getText().toString());
        // The video is not playing while another tab is current.
        assertFalse(player.getPlayWhenReady());

        ((ViewPager) details.findViewById(R.id.masterViewPager)).setCurrentItem(0, false);
        // Going back to the video tab starts playback again.
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void leavingBeforeTheGuideArrivesDropsItsAnswer() throws Exception {
        TestHost.chooseMode(list, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // A crash on the main thread comes to this handler.
        List<Throwable> crashes = new ArrayList<>();
        // Robolectric runs the main looper on the test thread, so a crash in a callback that runs
        // while the loop below idles reaches this thread's handler.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The server answers one request at a time, so holding it keeps the guide back until
            // the screen is gone.
            synchronized (TestHost.server()) {
                Robolectric.buildActivity(MGGuideDetailActivity.class, intent).setup().pause().stop().destroy();
            }
            // The waitFor runs the main looper for about a second of wall time after the screen is
            // gone, so the held-back answer can arrive and be handled.
            long answered = System.currentTimeMillis() + 1000;
            TestHost.waitFor(() -> System.currentTimeMillis() > answered);
        } finally {
            // The old handler is put back even when the test fails, so later tests crash in the
            // usual way.
            main.setUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list, not just by its size, so a failure prints the crashes
        // themselves.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void guideWithMediaButNoStepsShowsItsTabsAndAnEmptySlideshow() {
        // The guide at position 3 has media but no steps. Its tabs still come, and the slideshow
        // counts 0 steps.
        MGGuideDetailActivity details = showMe(3);
        assertEquals("0", ((TextView) details.findViewById(R.id.step_total_count)).getText().toString());
    }

    @Test
    public void guideWithoutMediaOrAFailedRequestGivesAToast() {
        // The guide at position 2 has no media, so opening it gives the "No data found" toast.
        TestHost.chooseMode(list, 2, 0);
        Robolectric.buildActivity(MGGuideDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));

        // The server has no tour 999, so the request fails and the generic error toast shows.
        Intent unknown = new Intent(list, MGGuideDetailActivity.class).putExtra("tour_id", 999).putExtra("tour_title", "Gone");
        Robolectric.buildActivity(MGGuideDetailActivity.class, unknown).setup();
        TestHost.waitFor(() -> "Something went Wrong Please try again later!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
