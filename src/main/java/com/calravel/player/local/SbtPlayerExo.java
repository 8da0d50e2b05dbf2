/*
 * Drives an ExoPlayer through the base class's hooks and turns its callbacks into player events.
 * Each prepare releases any earlier ExoPlayer and builds a new one with an HTTP source that
 * carries the configured user agent. It then lets the subclass attach outputs and loads the
 * resolved URI. This object also listens to the ExoPlayer, mapping isPlaying and playback-state
 * changes to play, pause, loading, completion and low-speed reports. exoPlayer is null between
 * stop and the next prepare, and the read and seek methods then fall back to zero, idle or
 * nothing.
 */
package com.calravel.player.local;

import android.content.Context;

import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Plays through ExoPlayer; shared by the on-demand, live and video players. A new ExoPlayer is
 * built on each prepare and released on stop.
 */
abstract class SbtPlayerExo extends SbtPlayerBase implements Player.Listener {

    private final Context context;
    /**
     * Null until the first prepare, and again after each stop.
     */
    private ExoPlayer exoPlayer;
    private OnLowPlayingSpeedListener lowPlayingSpeedListener;

    SbtPlayerExo(Context context) {
        this.context = context;
    }

    /**
     * Lets a subclass attach its outputs to a newly built ExoPlayer.
     */
    protected void onPlayerCreated(ExoPlayer player) {}

    @Override
    protected void doInternalPlayerPrepare() {
        // Releasing first means a second prepare does not leave two ExoPlayers sending events.
        release();
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(SbtPlayer.CONFIG.getUserAgent());
        exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(
                        new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context, http)))
                .build();
        exoPlayer.addListener(this);
        // Runs before the media item is set, so subclass outputs are attached before loading
        // begins.
        onPlayerCreated(exoPlayer);
        exoPlayer.setMediaItem(MediaItem.fromUri(getMediaSource().getResolvedUri().get()));
        // Copies the flag kept by the base class, so a setPlayWhenReady made before prepare still
        // applies.
        exoPlayer.setPlayWhenReady(isPlayWhenReady());
        exoPlayer.prepare();
    }

    @Override
    protected void doInternalPlayerPause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void doInternalPlayerResume() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // STOPPED fires only when a player was actually released, so a repeated stop stays silent.
        if (release()) {
            fireOnStop();
        }
    }

    private boolean release() {
        if (exoPlayer == null) {
            return false;
        }
        exoPlayer.release();
        exoPlayer = null;
        return true;
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        lowPlayingSpeedListener = listener;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Not playing while playWhenReady is off is reported as a pause. With the flag on, only a
        // stall in the buffering state reaches the low-speed listener.
        if (isPlaying) {
            fireOnPlay();
        } else if (!exoPlayer.getPlayWhenReady()) {
            fireOnPause();
        } else if (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING
                && lowPlayingSpeedListener != null) {
            // Playing stopped for want of data: it arrives slower than it plays.
            lowPlayingSpeedListener.onLowPlayingSpeed();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Ended fires completion and idle is skipped. Buffering reports loading as true, and ready
        // reports it as false.
        if (state == Player.STATE_ENDED) {
            fireOnCompletion();
        } else if (state != Player.STATE_IDLE) {
            getListener().onLoadingChanged(state == Player.STATE_BUFFERING);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        getListener().onError(error);
    }

    @Override
    public long getPosition() {
        return exoPlayer == null ? 0L : exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports an unknown duration as a negative constant, which is clamped to zero.
        return exoPlayer == null ? 0L : Math.max(0L, exoPlayer.getDuration());
    }

    @Override
    public long getBufferDuration() {
        return exoPlayer == null ? 0L : exoPlayer.getBufferedPosition();
    }

    @Override
    public PlaybackState getPlaybackState() {
        if (exoPlayer == null) {
            return PlaybackState.STATE_IDLE;
        }
        // Maps ExoPlayer's buffering, ready and ended states. Idle and any other value become
        // STATE_IDLE.
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return PlaybackState.STATE_LOADING;
            case Player.STATE_READY:
                return PlaybackState.STATE_READY;
            case Player.STATE_ENDED:
                return PlaybackState.STATE_ENDED;
            default:
                return PlaybackState.STATE_IDLE;
        }
    }

    @Override
    public void seekTo(long position) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    @Override
    public void next() {
        if (exoPlayer != null) {
            exoPlayer.seekToNext();
        }
    }

    @Override
    public void prev() {
        if (exoPlayer != null) {
            exoPlayer.seekToPrevious();
        }
    }
}
