/*
 * Forwards each SbtPlayer call to a replaceable inner player. Callers keep one object while a
 * subclass swaps the player behind it with setPlayer.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

/**
 * Hands every call on to the wrapped player, which is {@link SbtPlayer#EMPTY} until one is set.
 */
public class SbtPlayerWrapper implements SbtPlayer {

    /**
     * Starts as EMPTY, so forwarding needs no null check before the first setPlayer.
     */
    private SbtPlayer player = EMPTY;

    protected SbtPlayer getPlayer() {
        return player;
    }

    /**
     * Stored as given, and nothing is moved over: listeners and the source stay with the old
     * player. A null player makes each later call throw NullPointerException.
     */
    protected void setPlayer(SbtPlayer player) {
        this.player = player;
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        player.prepare(mediaSource);
    }

    @Override
    public long getPosition() {
        return player.getPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getBufferDuration() {
        return player.getBufferDuration();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return player.getPlaybackState();
    }

    @Override
    public boolean isPlayWhenReady() {
        // Read from the inner player rather than kept here, so it reflects whichever player is set
        // now.
        return player.isPlayWhenReady();
    }

    @Override
    public void setPlayWhenReady(boolean playOnTrue) {
        player.setPlayWhenReady(playOnTrue);
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        // Listeners attach only to the current inner player, so they must be added again after
        // setPlayer.
        player.addPlayerListener(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        player.removePlayerListener(listener);
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        player.setVisualOutContainer(container);
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
        player.setIcyMetaDataListener(listener);
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        player.setDataTransferListener(listener);
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void stop() {
        // Stop reaches only the current player. A player replaced earlier is not stopped through
        // this wrapper.
        player.stop();
    }

    @Override
    public void setUseController(boolean useController) {
        player.setUseController(useController);
    }

    @Override
    public void next() {
        player.next();
    }

    @Override
    public void prev() {
        player.prev();
    }

    @Override
    public SbtMediaSource getMediaSource() {
        return player.getMediaSource();
    }

    @Override
    public long getTimeToLive() {
        return player.getTimeToLive();
    }
}
