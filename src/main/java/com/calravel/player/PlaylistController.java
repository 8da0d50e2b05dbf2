package com.calravel.player;

import com.calravel.commons.func.Consumer;
import com.calravel.player.base.CompositePlayerListener;

/**
 * Controls how the playlist should be presented and manages events.
 */
public class PlaylistController {

    private static final String TAG = "PlaylistController";

    private final SbtPlayer player;
    private final Consumer<SbtPlayer.PlayerListener> addListenerOp;
    private final Consumer<SbtPlayer.PlayerListener> removeListenerOp;

    // Listeners registered through the player; restored when the playlist is cleaned up.
    private final CompositePlayerListener originalListeners;

    // Currently active playlist listener.
    private PlaylistPlayerListener playlistListener;

    // Whether we need to reset the current playlist during #prepare
    private boolean runFromOutside = true;

    // Current index of the item currently being played.
    private int currentIndex = 0;

    /**
     * The composite is registered with the player at once, so listeners passed to the hooks reach
     * the player through it while no playlist is active.
     */
    public PlaylistController(
            SbtPlayer player,
            Consumer<SbtPlayer.PlayerListener> addListener,
            Consumer<SbtPlayer.PlayerListener> removeListener
    ) {
        this.player = player;
        this.addListenerOp = addListener;
        this.removeListenerOp = removeListener;
        this.originalListeners = new CompositePlayerListener();
        this.addListenerOp.accept(originalListeners);
    }

    public SbtMediaSourceList getMediaSourceList() {
        // Null whenever no playlist is active, both before the first prepare and after cleanup.
        return playlistListener != null ? playlistListener.sourceList : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Set a media source to be prepared. The most noticeable difference between this and
     * {@link #onPrepareHook(SbtMediaSource)} is that this will replace the current active playlist
     * @param sourceList new media source list.
     * @param index index of media source to prepare.
     */
    public void prepare(SbtMediaSourceList sourceList,
                        int index,
                        Consumer<SbtMediaSource> onItemChange) {
        // Disable any current playlist then add listener to current list
        cleanupPlaylist();
        playlistListener = new PlaylistPlayerListener(sourceList, onItemChange);
        // The old listeners become a child of the playlist listener, so they still get events
        // while the list plays.
        playlistListener.addAll(new SbtPlayer.PlayerListener[]{originalListeners});
        currentIndex = index;
        // Swap the composites rather than keep both, or each event would reach the old listeners
        // twice.
        removeListenerOp.accept(originalListeners);
        addListenerOp.accept(playlistListener);
        // Goes through preparePlayer so onPrepareHook does not drop the list just installed.
        preparePlayer(sourceList.get(index));
    }

    /**
     * Start playing the specified item at the index.
     * @param index index of item to play.
     */
    public void seekToDefaultPosition(int index) {
        if (playlistListener == null) {
            return;
        }
        // Asking for the current index does nothing, so it never restarts the item playing.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        preparePlayer(playlistListener.sourceList.get(index));
    }

    /**
     * Intercept media source prepare event. This should be called each time by the player on prepare.
     *
     * This can mean two actions:
     * 1. The player is preparing a new media source, which is not part of the current playlist.
     * In this case the current playlist will be reset.
     * 2. The player is preparing a media source from the active playlist.
     *
     * @param source current media source to prepare.
     */
    public void onPrepareHook(SbtMediaSource source) {
        // If prepare() is called while we're playing from the list then we don't
        // cleanup the current source list; otherwise a source from outside the
        // playlist is being prepared, so the active list is dropped.
        if (runFromOutside) {
            // A prepare from outside drops the list and puts the old listeners back.
            cleanupPlaylist();
        } else {
            // The flag covers one prepare only: the next prepare counts as outside unless
            // preparePlayer sets it again.
            runFromOutside = true;
        }
    }

    /**
     * Set the player listener to process events when it's added by the player.
     * @param listener player listener to interact with.
     */
    public void onAddPlayerListenerHook(SbtPlayer.PlayerListener listener) {
        // originalListeners is a child of the active playlistListener (if any), so adding it
        // there alone reaches the list too; it is restored after cleanup.
        originalListeners.add(listener);
    }

    /**
     * Remove the specified player listener.
     * @param listener player listener to remove.
     */
    public void onRemovePlayerListenerHook(SbtPlayer.PlayerListener listener) {
        // Whenever a listener is removed we need to update the playlistListener
        // as well (if any).
        if (playlistListener != null) {
            playlistListener.remove(listener);
        }
        originalListeners.remove(listener);
    }

    /**
     * Call prepare() on the player with the specified source.
     *
     * Before doing so, we'll set up runFromOutside flag to let [onPrepareHook] know whether other
     * code calls .prepare() outside of the playlist controller. If so, we'll want to cleanup any
     * current playlist; otherwise we're currently in the process, so cleaning up will also
     * cleanup the list we're about to run.
     *
     * @param source next media source to play.
     */
    private void preparePlayer(SbtMediaSource source) {
        runFromOutside = false;
        player.prepare(source);
    }

    /**
     * Cleanup any existing [PlaylistPlayerListener]. This will switch the original listener
     * back into play and remove any attached listeners from the currently active playlist.
     */
    private void cleanupPlaylist() {
        if (playlistListener == null) {
            return;
        }
        // Remove the listener first so we don't continue playing next item
        removeListenerOp.accept(playlistListener);
        // Put the old listeners back so they keep getting events once the list is gone.
        addListenerOp.accept(originalListeners);
        // Null marks "no active playlist" for the seek and add/remove hooks.
        playlistListener = null;
    }

    private class PlaylistPlayerListener extends CompositePlayerListener {

        private final SbtMediaSourceList sourceList;
        private final Consumer<SbtMediaSource> onItemChange;

        public PlaylistPlayerListener(
                SbtMediaSourceList sourceList,
                Consumer<SbtMediaSource> onItemChange) {
            this.sourceList = sourceList;
            this.onItemChange = onItemChange;
        }

        @Override
        public void onStateUpdated(PlayerState state) {
            // STOPPED is only forwarded once the whole list has completed.
            if (state == PlayerState.STOPPED) {
                // This hides stops between items; the only STOPPED forwarded is the one
                // onCompletion sends at the end of the list.
                return;
            }
            super.onStateUpdated(state);
        }

        @Override
        public void onCompletion() {
            // Stop if the list has a single item or if we're playing the last item.
            int currentIndex = sourceList.getItems().indexOf(player.getMediaSource());
            // Example: with 3 items, index 1 moves on to 2, and index 2 stops. With 1 item it
            // always stops.
            boolean hasSeveralItems = sourceList.size() > 1;
            // indexOf gives -1 when the player's source is not in the list, and that also stops.
            boolean inRange = currentIndex >= 0 && currentIndex < sourceList.size() - 1;
            if (!hasSeveralItems || !inRange) {
                player.stop();
                super.onStateUpdated(PlayerState.STOPPED);
                return;
            }
            // Otherwise play the next item
            int nextIndex = currentIndex + 1;
            final SbtMediaSource source = sourceList.get(nextIndex);
            // Keep the outer index in step so seekToDefaultPosition compares against the item
            // really playing.
            PlaylistController.this.currentIndex = nextIndex;
            // onItemChange may be null and is called before the next item is prepared.
            if (onItemChange != null) {
                onItemChange.accept(source);
            }
            preparePlayer(source);
            // Start the next item without waiting for the user.
            player.setPlayWhenReady(true);
        }

    }
}
