/*
 * Covers inline mode. Picking mode 1 on a guide asks for screen capture. Once capture is granted,
 * a service plays the guide's steps over the launcher activity: it marks an area, shows the step's
 * text beside it, plays the step's audio, and goes on to the next step only on a tap inside the
 * area. The marked area is compared with what the server's coordinate endpoint finds on a
 * grayscale capture of the same screen. The service puts a MyWindowCallBacks over the activity's
 * window callback, and the tests read its topLeft and bottomRight points by reflection. The last
 * test drives MyWindowCallBacks directly, with a recording proxy as the callback it wraps.
 */
package com.galvatro.myguidecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dravanex.golearningbus.MainActivity;
import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;
import com.galvatro.myguidecreator.opencv.OpenCvUtils;
import com.galvatro.myguidecreator.util.MGMediaPlayer;
import com.galvatro.myguidecreator.util.MyGuideApplication;
import com.galvatro.myguidecreator.util.MyWindowCallBacks;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InlineModeTest {

    private ActivityController<MainActivity> main;
    private ActivityController<MGHomeDialogActivity> list;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.server();
    }

    @Before
    public void openList() {
        // Every audio source gets a 500 ms duration and no preparation delay, so ShadowMediaPlayer
        // can prepare and play the step audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        main = TestHost.startProgram();
        // openGuideList pauses the launcher activity, as leaving it for the list would.
        list = TestHost.openGuideList(main);
    }

    /** Inline mode on the guide at the position; the screen-capture request it makes. */
    private ShadowActivity.IntentForResult inlineMode(int position) {
        // Mode 1 is the second item in the mode dialog, "Inline mode".
        TestHost.chooseMode(list.get(), position, 1);
        // The capture request does not come at once, so this waits for it before taking it off the
        // queue.
        TestHost.waitFor(() -> shadowOf(list.get()).peekNextStartedActivityForResult() != null);
        return shadowOf(list.get()).getNextStartedActivityForResult();
    }

    /** The text beside the shown area, once a step shows; null while none does. */
    private String stepText() {
        // The step view is taken to be the last view added to the decor, with the text as its
        // first child. Before a step shows, or after the guide ends, this check fails and gives
        // null.
        ViewGroup decor = (ViewGroup) main.get().getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ViewGroup && ((ViewGroup) last).getChildAt(0) instanceof TextView
                ? ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString() : null;
    }

    /**
     * Reads a private Point field of the window's current callback. It works only while
     * MyWindowCallBacks is the callback.
     */
    private Point gate(String corner) throws Exception {
        Field field = MyWindowCallBacks.class.getDeclaredField(corner);
        field.setAccessible(true);
        return (Point) field.get(main.get().getWindow().getCallback());
    }

    /**
     * Sends a down and an up at the same point through the window callback, as a finger would. It
     * then runs the main looper for a second so any step change has time to happen.
     */
    private void tap(float x, float y) {
        Window.Callback callback = main.get().getWindow().getCallback();
        callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapInside() throws Exception {
        // The middle of the area. For corners (10, 10) and (100, 100) this taps at (55, 55).
        tap((gate("topLeft").x + gate("bottomRight").x) / 2f, (gate("topLeft").y + gate("bottomRight").y) / 2f);
    }

    /** What the server finds for the step on the screen as it is now, asked the way the service asks. */
    private Map<?, ?> serverArea(String stepId) {
        // Draws the window into an ARGB bitmap of its size, makes it grayscale, encodes it as
        // lossless PNG, and sends it with the step id to the coordinate endpoint, then blocks for
        // the answer.
        View decor = main.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        OpenCvUtils.toGrayscale(screen).compress(Bitmap.CompressFormat.PNG, 100, png);
        return (Map<?, ?>) MyGuideApplication.mCloud.getCoordinateByStepId("v3/step/coordinate",
                MultipartBody.Part.createFormData("sourceImage", "screen.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())),
                stepId, null).toBlocking().value();
    }

    @Test
    public void inlineModePlaysEachStepOverTheAppUntilTheLast() throws Exception {
        ShadowActivity.IntentForResult capture = inlineMode(0);
        // Granting the capture finishes the list. The list is then torn down and the launcher
        // activity resumed, as happens on a device.
        shadowOf(list.get()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        main.resume();
        // Kept so the end of the test can check that the app's own callback is put back.
        Window.Callback appCallback = main.get().getWindow().getCallback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server is asked before the services start, so the screen it gets has no step view on
        // it yet.
        Map<?, ?> area = serverArea("1001");

        // Creates the service the list asked for once capture was granted. The guide then starts
        // over the launcher activity.
        TestHost.startServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.waitFor(() -> "Open the menu\nTap the highlighted button".equals(stepText()));
        // The marked area has to match the server's: left and top give topLeft, and left plus
        // width gives bottomRight.x.
        assertEquals(((Number) area.get("left")).intValue(), gate("topLeft").x);
        assertEquals(((Number) area.get("top")).intValue(), gate("topLeft").y);
        assertEquals(((Number) area.get("left")).intValue() + ((Number) area.get("width")).intValue(), gate("bottomRight").x);
        // Step 1001's audio is set on the shared player as the step shows.
        assertEquals(DataSource.toDataSource(TestHost.server().url() + "files/media/step-1001.wav" + MyGuideApplication.mCDNSignature),
                shadowOf(MGMediaPlayer.mediaPlayer).getDataSource());

        // A tap one pixel past the bottom-right corner is outside the area, so the first step
        // stays.
        tap(gate("bottomRight").x + 1, gate("bottomRight").y + 1);
        assertEquals("Open the menu\nTap the highlighted button", stepText());

        tapInside();
        TestHost.waitFor(() -> "Choose a lesson\nTap a lesson to start".equals(stepText()));
        tapInside();
        TestHost.waitFor(() -> "Start the ride\nTap start".equals(stepText()));
        tapInside();
        // After a tap on the last step, no step view is left and the app's own callback is back on
        // the window.
        assertNull(stepText());
        assertSame(appCallback, main.get().getWindow().getCallback());
    }

    @Test
    public void guideWithoutStepsSaysSoAndARefusedCaptureStartsNothing() {
        // The guide at position 2 has no steps. Choosing inline mode on it gives the toast and no
        // capture request.
        TestHost.chooseMode(list.get(), 2, 1);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));

        ShadowActivity.IntentForResult capture = inlineMode(0);
        // A refused capture leaves the list open and starts no service.
        shadowOf(list.get()).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(list.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void windowCallbackPassesOnlyTouchesInsideTheAreaUntilTheGuideEnds() {
        List<String> handedOn = new ArrayList<>();
        // Records each call it gets, as the method name, plus the y of a motion event, and answers
        // true to methods that return boolean. This is how the test sees what MyWindowCallBacks
        // handed on.
        Window.Callback original = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    handedOn.add(method.getName() + (args[0] instanceof MotionEvent ? " " + ((MotionEvent) args[0]).getY() : ""));
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        List<MotionEvent> interactions = new ArrayList<>();
        // The area runs from (10, 10) to (100, 100), and every touch that counts as an interaction
        // is added to the list.
        MyWindowCallBacks callbacks = new MyWindowCallBacks(original, main.get(), new Point(10, 10), new Point(100, 100), interactions::add);
        callbacks.setFinishGuide(false);

        // All four touches are reported as handled. Only (50, 50) lies inside the area, so only it
        // is handed on and recorded. The others are above, below and to the left of it, and are
        // held back.
        assertTrue(callbacks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        assertTrue(callbacks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0)));
        assertTrue(callbacks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0)));
        assertTrue(callbacks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 50, 0)));
        assertEquals(1, interactions.size());
        assertEquals(Arrays.asList("dispatchTouchEvent 50.0"), handedOn);

        // Once the guide is finished, every touch and key event is handed on to the wrapped
        // callback, and none is recorded as an interaction.
        callbacks.setFinishGuide(true);
        callbacks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        callbacks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("dispatchTouchEvent 50.0", "dispatchTouchEvent 200.0", "dispatchKeyEvent"), handedOn);
        assertEquals(1, interactions.size());
    }
}
