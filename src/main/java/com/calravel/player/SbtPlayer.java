package com.calravel.player;

import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.calravel.player.base.SbtPlayerEmpty;
import com.calravel.player.stream.icy.IcyReader;

import java.util.List;

/**
 * Contract for a SbtPlayer to be used in classes which will play {@link SbtMediaSource} and are
 * notifiable of prepare, error or due to buffering loading.
 */
public interface SbtPlayer {

    /**
     * One shared, mutable config for every player; set its fields before use.
     */
    Config CONFIG = new Config();

    /**
     * Shared do-nothing player.
     */
    SbtPlayer EMPTY = new SbtPlayerEmpty();

    interface OnLowPlayingSpeedListener {

        void onLowPlayingSpeed();
    }

    interface PlayerListener {

        /**
         * Default no-op, so listeners only have to implement the other four callbacks.
         */
        default void onStart() {}

        void onStateUpdated(PlayerState state);

        void onError(Object error);

        void onCompletion();

        void onLoadingChanged(boolean isLoading);
    }

    /**
     * Coarse state from getPlaybackState; listeners get PlayerState instead.
     */
    enum PlaybackState {
        STATE_IDLE,
        STATE_LOADING,
        STATE_READY,
        STATE_ENDED
    }

    /**
     * Prepares the given media source for playback.
     * @param mediaSource The mediaSource to prepare.
     */
    void prepare(SbtMediaSource mediaSource);

    /**
     * Gets the current position in mills.
     * @return The position in mills.
     */
    long getPosition();

    long getDuration();

    long getBufferDuration();

    /**
     * Gets the current playback state.
     * @return The current playback state.
     */
    PlaybackState getPlaybackState();

    /**
     * Returns whether the player plays as soon as it is ready.
     * @return true playing, otherwise false.
     */
    boolean isPlayWhenReady();

    /**
     * Sets whether the player plays as soon as it is ready or stays paused.
     * @param playOnTrue true to play, false to pause.
     */
    void setPlayWhenReady(boolean playOnTrue);

    /**
     * Add a listener to receive the playing events.
     * @param listener The play listener to add.
     */
    void addPlayerListener(PlayerListener listener);

    /**
     * Remove the player listener.
     * @param listener The play listener to remove.
     */
    void removePlayerListener(PlayerListener listener);

    /**
     * Set the view to render video.
     * @param container view group to render video into.
     */
    void setVisualOutContainer(ViewGroup container);

    /**
     * Adds a {@link IcyReader.OnMetadataListener} to handle received Icy Metadata objects.
     * @param listener callback to notify metadata update
     */
    void setIcyMetaDataListener(IcyReader.OnMetadataListener listener);

    /**
     * Adds a {@link com.calravel.player.SbtPlayer.OnLowPlayingSpeedListener} to
     * handle when callback.
     * @param listener callback to notify low playing speed.
     */
    void setDataTransferListener(OnLowPlayingSpeedListener listener);

    /**
     * Seeks the player to the given position in mills.
     * @param position The position in mills.
     */
    void seekTo(long position);

    /**
     * Stops the player.
     */
    void stop();

    /**
     * Sets if the player using the default player controller provided by the implementation or uses
     * no controller.
     * @param useController The true or false value.
     */
    void setUseController(boolean useController);

    void next();

    void prev();

    /**
     * Players without playlist support return empty; the Cast player overrides this.
     */
    default Optional<PlaylistController> getPlaylistController() {
        return Optional.empty();
    }

    /**
     * Adds in list order with no duplicate check; calling twice registers each listener twice.
     */
    static void addPlayerListeners(SbtPlayer player, List<PlayerListener> listeners) {
        for (PlayerListener listener : listeners) {
            player.addPlayerListener(listener);
        }
    }

    static void removePlayerListeners(SbtPlayer player, List<PlayerListener> listeners) {
        for (PlayerListener listener : listeners) {
            player.removePlayerListener(listener);
        }
    }

    /**
     * @return Current playing [SbtMediaSource]
     */
    SbtMediaSource getMediaSource();

    /**
     * Gets the time to live in mills for currently playing stream.
     * @return Time in millis for ttl.
     */
    long getTimeToLive();

    /**
     * userAgent and youtubeDevKey stay null until set.
     */
    class Config {

        private String userAgent;
        private String youtubeDevKey;

        public boolean useCastRemoteFlag;

        /**
         * The constructor is package-private, so code outside this package cannot create more
         * instances and uses CONFIG. Remote casting is off by default.
         */
        Config() {
            this.useCastRemoteFlag = false;
        }

        public String getYoutubeDevKey() {
            return youtubeDevKey;
        }

        public void setYoutubeDevKey(String youtubeDevKey) {
            this.youtubeDevKey = youtubeDevKey;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }
}
