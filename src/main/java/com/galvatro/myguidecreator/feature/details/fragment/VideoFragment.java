package com.galvatro.myguidecreator.feature.details.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvatro.myguidecreator.R;
import com.galvatro.myguidecreator.feature.details.activity.MGGuideDetailActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays one video with ExoPlayer. Playback pauses when the page leaves view, and the player is
 * released in onDestroy.
 */
public class VideoFragment extends Fragment implements Player.EventListener, View.OnClickListener, View.OnTouchListener {

    private ProgressBar spinnerVideoDetails;
    private ImageView imageViewExit;
    private TextView mTitleVideo;
    private String mVideoURL;
    int mPosition = -1;
    MediaController mediaController;
    private SimpleExoPlayer player;
    String videoUri;
    private boolean isPlayerReady = false;
    private PlayerView videoFullScreenPlayer;

    /**
     * The URL is kept in the fragment's arguments, so each VideoFragment plays its own, also when
     * the system recreates it.
     */
    public static VideoFragment createInstance(String videoURL) {
        VideoFragment ref = new VideoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("video_url", videoURL);
        ref.setArguments(arguments);
        return ref;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View videoView = inflater.inflate(R.layout.fragment_video_sample, container, false);
        mVideoURL = getArguments().getString("video_url");
        videoFullScreenPlayer = videoView.findViewById(R.id.videoFullScreenPlayer);
        videoView.findViewById(R.id.exo_prev).setVisibility(View.GONE);
        videoView.findViewById(R.id.exo_next).setVisibility(View.GONE);
        spinnerVideoDetails = videoView.findViewById(R.id.spinnerVideoDetails);
        imageViewExit = videoView.findViewById(R.id.imageViewExit);

        imageViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }

        });
        // Playback is set up and started as soon as the view is created, for a guide with a video.
        if (mVideoURL != null) {
            playVideo(videoView);
        }

        return videoView;
    }

    private void playVideo(View videoRootView) {
        initializePlayer();
        Uri uriOfContentUrl = Uri.parse(mVideoURL);
        buildMediaSource(uriOfContentUrl);
    }

    private void initializePlayer() {

        // The player is created once and reused. releasePlayer sets it back to null, so the next
        // call builds a new one. A new view is attached to it each time.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getActivity()).build();
        }
        videoFullScreenPlayer.setPlayer(player);
        // Showing or hiding the playback controls also toggles the action bar, but only when the
        // host is MGGuideDetailActivity.
        videoFullScreenPlayer.setControllerVisibilityListener(visibility -> {
            if (getActivity() instanceof MGGuideDetailActivity) {
                ((MGGuideDetailActivity) getActivity()).hideShowActionBar();
            }
        });
    }

    private void buildMediaSource(Uri contentUrl) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), getString(R.string.app_name)), bandwidthMeter);

        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(contentUrl);

        player.prepare(videoSource);
        // Playback begins on its own once enough media is buffered, if the page is in view.
        player.setPlayWhenReady(getUserVisibleHint());
        player.addListener(this);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner is shown while buffering and hidden when ready. ENDED and IDLE leave it as
        // it is.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:

                break;
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                // Records that the ready state was reached.
                isPlayerReady = true;
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Pausing keeps the player and its position so playback can resume. Only releasePlayer frees
     * it.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.addListener(this);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            player.addListener(this);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // mute/pause video when away from current fragment
        pausePlayer();
    }

    /**
     * Called when the page is shown or hidden, possibly before onCreateView. At that point player
     * is still null and the pause and resume calls do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // checking if fragment is visible to user
        if (isVisibleToUser) {
            // play/un-mute video when current fragment is in view, also one that is still
            // loading because it was built out of view
            resumePlayer();
        } else {
            // mute/pause video when away from current fragment
            pausePlayer();
        }
    }

    /**
     * After this, player is null, and pausing or resuming has no effect until initializePlayer
     * runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
