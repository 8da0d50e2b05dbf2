/*
 * Keeps its own copy of every listener, the ICY metadata listener, the data-transfer listener, the
 * video container and the last prepared media source, while also passing each one to the wrapped
 * player through the superclass. Because of this copy, switchPlayer can detach all of them from
 * the outgoing player and attach them to the incoming one. The order in switchPlayer matters:
 * releasePlayer reads getPlayer before setPlayer runs, so it works on the old player, and setup
 * runs afterwards, so it works on the new player.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SbtPlayerSwitcher extends SbtPlayerWrapper {

    /**
     * Copy-on-write, so a loop over the list in releasePlayer or setup cannot hit a
     * ConcurrentModificationException from a concurrent add or remove. Adding the same listener
     * twice stores it twice, and each remove drops only the first match.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Starts as EMPTY, so getMediaSource never returns null before the first prepare. switchPlayer
     * does not hand this source to the new player.
     */
    private SbtMediaSource mediaSource = SbtMediaSource.EMPTY;
    private IcyReader.OnMetadataListener icyMetadataListener;
    private OnLowPlayingSpeedListener dataTransferListener;
    private ViewGroup visualOutContainer;

    public void switchPlayer(SbtPlayer player) {
        releasePlayer();
        setPlayer(player);
        setup();
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        super.prepare(mediaSource);
    }

    @Override
    public SbtMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
        super.addPlayerListener(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
        super.removePlayerListener(listener);
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
        this.icyMetadataListener = listener;
        super.setIcyMetaDataListener(listener);
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        this.dataTransferListener = listener;
        super.setDataTransferListener(listener);
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        this.visualOutContainer = container;
        super.setVisualOutContainer(container);
    }

    protected List<PlayerListener> getListeners() {
        // A read-only view, not a copy, so later adds and removes show up in it.
        return Collections.unmodifiableList(listeners);
    }

    private void releasePlayer(){
        // Stop the outgoing player and detach listeners and outputs from it.
        final SbtPlayer player = getPlayer();
        // The old player is stopped before its listeners are detached, so they still receive its
        // stop events.
        player.stop();
        SbtPlayer.removePlayerListeners(player, listeners);
        // Passing null clears each output on the old player, so it stops sending metadata,
        // transfer events or video to the shared targets.
        player.setIcyMetaDataListener(null);
        player.setDataTransferListener(null);
        player.setVisualOutContainer(null);
    }

    private void setup() {
        // Attach the stored listeners and outputs to the new player.
        final SbtPlayer player = getPlayer();
        // Re-attaches the listeners in the same order they were first added.
        SbtPlayer.addPlayerListeners(player, listeners);
        player.setIcyMetaDataListener(icyMetadataListener);
        player.setDataTransferListener(dataTransferListener);
        player.setVisualOutContainer(visualOutContainer);
    }
}
