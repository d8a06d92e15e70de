/*
 * Plays one audio clip at a time from a URL through a single Android MediaPlayer held in a static
 * field that every caller shares. Each play request discards any existing player and builds a new
 * one, which prepares asynchronously, starts once prepared and releases itself on completion. The
 * listener variant adds callbacks at start and at completion, and stopMediaPlayer ends whatever is
 * loaded. getInstance lazily creates one shared wrapper object.
 */
package com.galvatro.myguidecreator.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MGMediaPlayer {

    /**
     * Created on the first getInstance call and reused after that. The context argument is never
     * read.
     */
    public static MGMediaPlayer glbMediaPlayer = null;
    /**
     * Null means nothing is loaded, and non-null covers both preparing and playing. Completion,
     * stop and a failed data source all reset it to null.
     */
    public static MediaPlayer mediaPlayer = null;

    /**
     * The first check skips the lock in the common case. The second check, inside the class lock,
     * makes two threads racing on first use create only one instance.
     */
    public static MGMediaPlayer getInstance(Context context) {
        if (glbMediaPlayer == null) {
            synchronized (MGMediaPlayer.class) {
                if(glbMediaPlayer == null){
                    glbMediaPlayer = new MGMediaPlayer();
                }
            }
        }
        return glbMediaPlayer;
    }

    /**
     * A null URL is ignored and nothing already loaded is touched.
     */
    public void playAudio(String mediaUrl) {
        if (mediaUrl != null) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(mediaUrl);
                    // Preparation finishes in the background, and the prepared callback below
                    // starts playback, so this call returns before any audio plays.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releasing and clearing the field here lets the next playAudio call
                            // take the fresh-player branch.
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    });
                } else {
                    // A clip still preparing is dropped too, so the new one plays in its place.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    // The field is null by now, so this recursive call goes down the first branch
                    // and recurses only once.
                    playAudio(mediaUrl);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException comes from setDataSource on a player just created. Releasing it
                // and clearing the field leaves the state as nothing loaded.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Follows the same flow as playAudio(String), but tells the listener after playback starts and
     * again before the player is released. A null listener behaves like the plain method.
     */
    public void playAudio(String mediaUrl, final MGMediaPlayerListener mgMediaPlayerListener) {
        if (mediaUrl != null) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(mediaUrl);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            if (mgMediaPlayerListener != null) {
                                mgMediaPlayerListener.onPreparedListener(mp);
                            }
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mgMediaPlayerListener != null) {
                                // The listener runs before release, so it can still query the
                                // MediaPlayer it receives. Once this callback returns, that object
                                // is released.
                                mgMediaPlayerListener.onCompletionListener(mp);
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    });
                } else {
                    // A clip still preparing is dropped too, so the new one plays in its place.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playAudio(mediaUrl, mgMediaPlayerListener);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Does nothing when no clip is loaded.
     */
    public void stopMediaPlayer() {
        // A clip still preparing is released too, so it does not start afterwards.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
