/*
 * Picks a concrete player for each media source and hands playback to it through the switcher
 * base, while a playlist controller sees every prepare and handles listener registration.
 * Preparing notifies the controller first, then switches to a player chosen by content type, with
 * video URLs matched through TypeOfPlayer, then runs the base prepare. Listener add and remove
 * calls go to the controller.
 */
package com.calravel.player.local;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.PlaylistController;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerSwitcher;
import com.calravel.player.util.Vimeo;
import com.calravel.player.util.Youtube;

public class SbtPlayerLocal extends SbtPlayerSwitcher {

    private static final String TAG = "SbtPlayerLocal";

    /**
     * The bound super:: references reach the base-class listener methods directly, bypassing the
     * overrides below, so the controller can register listeners without looping back into itself.
     */
    private final PlaylistController playlistController =
            new PlaylistController(this, super::addPlayerListener, super::removePlayerListener);

    @Override
    public Optional<PlaylistController> getPlaylistController() {
        return Optional.of(playlistController);
    }

    @Override
    public void prepare(SbtMediaSource source) {
        playlistController.onPrepareHook(source);

        // An identity check against the shared EMPTY source; in that case the base prepare is
        // skipped.
        if (source == SbtMediaSource.EMPTY) {
            switchPlayer(EMPTY);
            return;
        }

        switch (source.getContentType()) {
            case VIDEO:
                switchPlayer(TypeOfPlayer.resolve(source.getOriginalUri().toString()));
                break;
            case ON_DEMAND:
                switchPlayer(new SbtPlayerExoAudioOnDemand(BaseApp.getInstance()));
                break;
            case LIVE:
                switchPlayer(new SbtPlayerExoAudioLive());
                break;
            default:
                switchPlayer(LangUtils.error());
        }

        super.prepare(source);
    }

    @Override
    public void addPlayerListener(SbtPlayer.PlayerListener playerListener) {
        playlistController.onAddPlayerListenerHook(playerListener);
    }

    @Override
    public void removePlayerListener(SbtPlayer.PlayerListener playerListener) {
        playlistController.onRemovePlayerListenerHook(playerListener);
    }

    public enum TypeOfPlayer {
        YOUTUBE(Youtube::isYoutubeUrl, SbtPlayerYoutube::new),
        VIMEO(Vimeo::isVimeoPlayerUrl, SbtPlayerVimeo::new),
        DEFAULT(s -> true, SbtPlayerExoVideo::new);

        private final Predicate<String> validator;
        private final Supplier<SbtPlayer> provider;

        TypeOfPlayer(Predicate<String> validator, Supplier<SbtPlayer> provider) {
            this.validator = validator;
            this.provider = provider;
        }

        public boolean canPlay(String url) {
            return validator.test(url);
        }

        public static SbtPlayer resolve(String url) {
            // values() follows declaration order, so YouTube is tried before Vimeo, and DEFAULT
            // accepts any string; a URL matching neither check gets a new SbtPlayerExoVideo.
            for (TypeOfPlayer value : TypeOfPlayer.values()) {
                if (value.canPlay(url)) {
                    // Each call builds a fresh player instance.
                    return value.provider.get();
                }
            }

            return DEFAULT.provider.get(); // fallback
        }
    }
}
