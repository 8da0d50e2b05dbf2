/*
 * Fans out each player event to every registered child, in the order the children were added. A
 * player therefore needs to hold only this one listener.
 */
package com.calravel.player.base;

import com.calravel.player.PlayerState;
import com.calravel.player.SbtPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards every callback to its children. Copy-on-write, so a child may add or remove listeners
 * while an event is forwarded.
 */
public class CompositePlayerListener implements SbtPlayer.PlayerListener {

    /**
     * Iteration runs over a snapshot, so a listener added during an event hears only the events
     * after it.
     */
    private final List<SbtPlayer.PlayerListener> children = new CopyOnWriteArrayList<>();

    public void add(SbtPlayer.PlayerListener listener) {
        children.add(listener);
    }

    public void remove(SbtPlayer.PlayerListener listener) {
        // Removes one occurrence only, so a listener added twice still gets each event once.
        children.remove(listener);
    }

    public void addAll(SbtPlayer.PlayerListener[] listeners) {
        // Children are appended in array order, and duplicates are not filtered.
        children.addAll(Arrays.asList(listeners));
    }

    @Override
    public void onStart() {
        for (SbtPlayer.PlayerListener child : children) {
            child.onStart();
        }
    }

    @Override
    public void onStateUpdated(PlayerState state) {
        for (SbtPlayer.PlayerListener child : children) {
            child.onStateUpdated(state);
        }
    }

    @Override
    public void onError(Object error) {
        // A child that throws stops the event from reaching the children after it.
        for (SbtPlayer.PlayerListener child : children) {
            child.onError(error);
        }
    }

    @Override
    public void onCompletion() {
        for (SbtPlayer.PlayerListener child : children) {
            child.onCompletion();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        for (SbtPlayer.PlayerListener child : children) {
            child.onLoadingChanged(isLoading);
        }
    }
}
