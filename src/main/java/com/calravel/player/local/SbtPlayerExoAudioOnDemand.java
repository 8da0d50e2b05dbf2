/*
 * Plays on-demand audio with ExoPlayer, using the caller's Context.
 */
package com.calravel.player.local;

import android.content.Context;

public class SbtPlayerExoAudioOnDemand extends SbtPlayerExo {

    public SbtPlayerExoAudioOnDemand(Context context) {
        super(context);
    }
}
