/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. It holds only
 * the members that com.calravel.player.local.SbtPlayerYoutube uses.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        CHROMELESS
    }

    /**
     * Only UNKNOWN exists here, unlike the real ErrorReason with many reasons, so no other reason
     * can reach onError.
     */
    enum ErrorReason {
        UNKNOWN
    }

    interface Provider {}

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlaybackEventListener {

        void onPlaying();

        void onPaused();
    }

    interface PlayerStateChangeListener {

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void cueVideo(String videoId);

    void play();

    void pause();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
