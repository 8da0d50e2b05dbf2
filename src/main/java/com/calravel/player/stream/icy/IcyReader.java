/*
 * Filters an ExoPlayer's metadata down to IcyInfo entries and forwards each one, in order, to a
 * single replaceable listener.
 */
package com.calravel.player.stream.icy;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Listens to an ExoPlayer and hands each ICY stream title it reads to the listener.
 */
public class IcyReader implements Player.Listener {

    public interface OnMetadataListener {

        void onMetadata(IcyInfo icyInfo);
    }

    private OnMetadataListener listener;

    public void setListener(OnMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            // The listener is checked per entry, so a listener set or cleared during a batch takes
            // effect at once. Entries that are not ICY are skipped.
            if (listener != null && metadata.get(i) instanceof IcyInfo) {
                listener.onMetadata((IcyInfo) metadata.get(i));
            }
        }
    }
}
