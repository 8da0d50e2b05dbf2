package com.calravel.player.remote;

import com.annimon.stream.function.IntConsumer;
import com.calravel.player.SbtPlayer;

/**
 * A player that plays on another device over a session.
 */
public interface SbtPlayerRemote extends SbtPlayer {

    boolean isConnected();

    void setOnConnected(Runnable runnable);

    /**
     * @param consumer gets the reason the session ended.
     */
    void setOnDisconnected(IntConsumer consumer);

    void disconnect();

    int getLoadingPercentage();
}
