/*
 * Gives each player the shared bookkeeping: the current source, the playWhenReady flag and one
 * composite listener. Playback calls are mapped onto three abstract hooks. prepare stores and
 * resolves the source and announces the start before the subclass hook runs, and setPlayWhenReady
 * picks the pause or resume hook. Subclasses report changes through the fire helpers, which become
 * PLAYING, PAUSED, STOPPED or completion events.
 */
package com.calravel.player.base;

import android.view.View;
import android.view.ViewGroup;

import com.calravel.player.PlayerState;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

/**
 * Holds the listeners, the source and playWhenReady; subclasses drive their own player through
 * the doInternalPlayer hooks. Calls a player has no use for do nothing here.
 */
public abstract class SbtPlayerBase implements SbtPlayer {

    private final CompositePlayerListener listener = new CompositePlayerListener();
    /**
     * Starts as EMPTY, so getMediaSource has a source to return before the first prepare.
     */
    private SbtMediaSource mediaSource = SbtMediaSource.EMPTY;
    private boolean playWhenReady;

    protected abstract void doInternalPlayerPrepare();

    protected abstract void doInternalPlayerPause();

    protected abstract void doInternalPlayerResume();

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        // Resolving before the hook lets subclasses call getResolvedUri().get() without finding it
        // empty.
        mediaSource.resolve();
        // Listeners hear onStart before the subclass starts loading.
        listener.onStart();
        doInternalPlayerPrepare();
    }

    @Override
    public SbtMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playOnTrue) {
        // The flag is stored first, so a hook, or a later prepare that reads isPlayWhenReady, sees
        // the new value.
        playWhenReady = playOnTrue;
        if (playOnTrue) {
            doInternalPlayerResume();
        } else {
            doInternalPlayerPause();
        }
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        this.listener.add(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        this.listener.remove(listener);
    }

    @Override
    public void stop() {
        // Only clears the flag here. The subclasses that override stop release their player and
        // report STOPPED.
        playWhenReady = false;
    }

    @Override
    public long getPosition() {
        // Players without a clock report zero for position, duration and buffer.
        return 0L;
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public long getBufferDuration() {
        return 0L;
    }

    @Override
    public PlaybackState getPlaybackState() {
        return PlaybackState.STATE_IDLE;
    }

    @Override
    public long getTimeToLive() {
        return 0L;
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        View view = getVisualOut();
        if (view == null) {
            return;
        }
        // A view can have only one parent, so it is detached before it is added. A null container
        // just detaches it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (container != null) {
            container.addView(view);
        }
    }

    /**
     * The view that shows this player's picture, or null for players without one.
     */
    protected View getVisualOut() {
        return null;
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {}

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {}

    @Override
    public void seekTo(long position) {}

    @Override
    public void setUseController(boolean useController) {}

    @Override
    public void next() {}

    @Override
    public void prev() {}

    protected CompositePlayerListener getListener() {
        return listener;
    }

    protected void fireOnPlay() {
        listener.onStateUpdated(PlayerState.PLAYING);
    }

    protected void fireOnPause() {
        listener.onStateUpdated(PlayerState.PAUSED);
    }

    protected void fireOnStop() {
        listener.onStateUpdated(PlayerState.STOPPED);
    }

    protected void fireOnCompletion() {
        listener.onCompletion();
    }
}
