/*
 * Plays a live stream with ExoPlayer and passes ICY metadata to a listener through one IcyReader.
 */
package com.calravel.player.local;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.stream.icy.IcyReader;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Live radio: hands the stream's ICY titles to the metadata listener.
 */
public class SbtPlayerExoAudioLive extends SbtPlayerExo {

    private final IcyReader icyReader = new IcyReader();

    public SbtPlayerExoAudioLive() {
        super(BaseApp.getInstance());
    }

    @Override
    protected void onPlayerCreated(ExoPlayer player) {
        // Each prepare builds a new ExoPlayer, so the same reader is attached to every new one.
        player.addListener(icyReader);
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
        icyReader.setListener(listener);
    }
}
