/*
 * Callbacks that MGMediaPlayer fires when a clip starts playing and when it finishes.
 */
package com.galvatro.myguidecreator.util;

import android.media.MediaPlayer;

public interface MGMediaPlayerListener {
    void onPreparedListener(MediaPlayer mp);
    void onCompletionListener(MediaPlayer mp);
}
