/*
 * Plays video with ExoPlayer onto one SurfaceView that lasts as long as this player.
 */
package com.calravel.player.local;

import android.view.SurfaceView;
import android.view.View;

import com.calravel.commons.android.app.BaseApp;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Renders into a SurfaceView that goes into the visual out container.
 */
public class SbtPlayerExoVideo extends SbtPlayerExo {

    private final SurfaceView surfaceView = new SurfaceView(BaseApp.getInstance());

    public SbtPlayerExoVideo() {
        super(BaseApp.getInstance());
    }

    @Override
    protected void onPlayerCreated(ExoPlayer player) {
        // Each new ExoPlayer is pointed at the same surface, so the view in its container stays
        // valid across prepares.
        player.setVideoSurfaceView(surfaceView);
    }

    @Override
    protected View getVisualOut() {
        return surfaceView;
    }
}
