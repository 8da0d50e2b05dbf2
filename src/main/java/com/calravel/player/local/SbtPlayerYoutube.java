/*
 * Plays YouTube videos in a YouTubePlayerView whose player arrives asynchronously. prepare only
 * starts initialization. When it succeeds, the player is stored, this object registers for its
 * events, the controller style is applied and the video id is cued, with play started if
 * playWhenReady is set. Until then, and after stop, player is null, so pause, resume and seek do
 * nothing and the reads return zero.
 */
package com.calravel.player.local;

import android.view.View;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.util.Youtube;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video id of a YouTube URL in a YouTube player view, initialized with
 * {@link SbtPlayer#CONFIG}'s developer key.
 */
public class SbtPlayerYoutube extends SbtPlayerBase implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    private final YouTubePlayerView playerView = new YouTubePlayerView(BaseApp.getInstance());
    /**
     * Set by a successful initialization and cleared by stop.
     */
    private YouTubePlayer player;
    /**
     * Remembered so that a style chosen before initialization is applied once the player exists.
     */
    private boolean useController = true;

    @Override
    protected View getVisualOut() {
        return playerView;
    }

    @Override
    protected void doInternalPlayerPrepare() {
        playerView.initialize(SbtPlayer.CONFIG.getYoutubeDevKey(), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        this.player = player;
        player.setPlaybackEventListener(this);
        player.setPlayerStateChangeListener(this);
        setUseController(useController);
        // cueVideo loads without playing, so play is called only when playWhenReady is already
        // set.
        player.cueVideo(Youtube.getVideoId(getMediaSource().getResolvedUri().get().toString()));
        if (isPlayWhenReady()) {
            player.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult error) {
        // An initialization failure reaches listeners as an error carrying the YouTube result.
        getListener().onError(error);
    }

    @Override
    protected void doInternalPlayerPause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void doInternalPlayerResume() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (player != null) {
            player.release();
            player = null;
            // STOPPED fires only if a player was released.
            fireOnStop();
        }
    }

    @Override
    public long getPosition() {
        return player == null ? 0L : player.getCurrentTimeMillis();
    }

    @Override
    public long getDuration() {
        return player == null ? 0L : player.getDurationMillis();
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            // The position is narrowed to int, the type that seekToMillis takes.
            player.seekToMillis((int) position);
        }
    }

    @Override
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (player != null) {
            // DEFAULT shows YouTube's controls and CHROMELESS hides them.
            player.setPlayerStyle(useController
                    ? YouTubePlayer.PlayerStyle.DEFAULT
                    : YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    public void onPlaying() {
        fireOnPlay();
    }

    @Override
    public void onPaused() {
        fireOnPause();
    }

    @Override
    public void onVideoEnded() {
        fireOnCompletion();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        // YouTube errors are passed to listeners as their ErrorReason value.
        getListener().onError(reason);
    }
}
