package com.galvatro.myguidecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.opencv.OpenCvUtils;
import com.galvatro.myguidecreator.restapi.model.User;
import com.galvatro.myguidecreator.util.AppSessionManager;
import com.galvatro.myguidecreator.util.MGMediaPlayer;
import com.galvatro.myguidecreator.util.MGMediaPlayerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.server();
    }

    @Test
    public void sessionKeepsTheUserUntilCleared() {
        AppSessionManager session = new AppSessionManager(RuntimeEnvironment.getApplication());
        User user = new User();
        user.accesstoken = "token";
        session.saveUser(user);
        assertEquals("token", new AppSessionManager(RuntimeEnvironment.getApplication()).getUser().accesstoken);
        session.clearSession();
        assertNull(session.getUser());
    }

    @Test
    public void audioPlaysReplacesTellsItsListenerAndStops() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        MGMediaPlayer player = MGMediaPlayer.getInstance(RuntimeEnvironment.getApplication());
        player.playAudio("http://127.0.0.1/first.wav");
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = MGMediaPlayer.mediaPlayer;
        assertTrue(first.isPlaying());

        List<String> heard = new ArrayList<>();
        player.playAudio("http://127.0.0.1/second.wav", new MGMediaPlayerListener() {
            @Override
            public void onPreparedListener(MediaPlayer mp) {
                heard.add("prepared");
            }

            @Override
            public void onCompletionListener(MediaPlayer mp) {
                heard.add("completed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, MGMediaPlayer.mediaPlayer);
        assertEquals(DataSource.toDataSource("http://127.0.0.1/second.wav"), shadowOf(MGMediaPlayer.mediaPlayer).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("prepared", "completed"), heard);
        assertNull(MGMediaPlayer.mediaPlayer);

        player.playAudio("http://127.0.0.1/third.wav");
        shadowOf(Looper.getMainLooper()).idle();
        player.stopMediaPlayer();
        assertNull(MGMediaPlayer.mediaPlayer);

        // A new clip or a stop while the last clip is still preparing.
        player.playAudio("http://127.0.0.1/fourth.wav");
        player.playAudio("http://127.0.0.1/fifth.wav");
        assertEquals(DataSource.toDataSource("http://127.0.0.1/fifth.wav"), shadowOf(MGMediaPlayer.mediaPlayer).getDataSource());
        player.stopMediaPlayer();
        assertNull(MGMediaPlayer.mediaPlayer);
    }

    @Test
    public void grayscaleKeepsSizeAndAlphaAndTakesOutColour() {
        Bitmap colour = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        colour.eraseColor(Color.argb(200, 200, 40, 40));
        Bitmap grey = OpenCvUtils.toGrayscale(colour);
        assertEquals(4, grey.getWidth());
        assertEquals(2, grey.getHeight());
        int pixel = grey.getPixel(1, 1);
        assertEquals(200, Color.alpha(pixel));
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertEquals(Color.argb(200, 200, 40, 40), colour.getPixel(1, 1));
    }
}
