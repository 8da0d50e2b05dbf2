/*
 * The three playback states that players send to listeners through onStateUpdated.
 */
package com.calravel.player;

public enum PlayerState {
    PLAYING,
    PAUSED,
    STOPPED
}
