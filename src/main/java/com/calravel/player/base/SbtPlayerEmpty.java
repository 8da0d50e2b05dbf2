package com.calravel.player.base;

import com.calravel.player.SbtMediaSource;

/**
 * Does nothing: it keeps no source and no listeners, and stays idle.
 */
public class SbtPlayerEmpty extends SbtPlayerBase {

    @Override
    public void prepare(SbtMediaSource mediaSource) {}

    @Override
    public void setPlayWhenReady(boolean playOnTrue) {}

    @Override
    public void addPlayerListener(PlayerListener listener) {}

    @Override
    protected void doInternalPlayerPrepare() {}

    @Override
    protected void doInternalPlayerPause() {}

    @Override
    protected void doInternalPlayerResume() {}
}
