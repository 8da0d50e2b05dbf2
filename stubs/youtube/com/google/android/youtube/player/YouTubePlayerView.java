/*
 * Stand-in for the YouTube Android Player API (see YouTubePlayer.java). It refuses an empty
 * developer key, shows the cued video's id as text instead of the video, keeps the position it
 * is sought to, and knows no duration.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider, YouTubePlayer {

    private PlaybackEventListener playbackEventListener;
    private int positionMillis;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(this, this, false);
        }
    }

    @Override
    public void cueVideo(String videoId) {
        positionMillis = 0;
        setText(videoId);
    }

    @Override
    public void play() {
        playbackEventListener.onPlaying();
    }

    @Override
    public void pause() {
        playbackEventListener.onPaused();
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = millis;
    }

    @Override
    public int getCurrentTimeMillis() {
        return positionMillis;
    }

    @Override
    public int getDurationMillis() {
        return 0;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {}

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {}

    @Override
    public void release() {
        setText("");
    }
}
