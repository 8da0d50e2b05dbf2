/*
 * Plays media on a Cast receiver through the RemoteMediaClient of the CastContext's current
 * session. Nearly every remote call does nothing when there is no session. Listener registration
 * goes through PlaylistController, which holds the listeners and registers its own composite with
 * the base class. prepare tells the controller first, then hands off to the base class. The load
 * itself happens in doInternalPlayerPrepare, which builds a MediaInfo from the source and loads it
 * with autoplay. RemoteListener turns receiver status updates into the base class's fire events,
 * and the session-manager listener stays registered only while a connect or disconnect callback is
 * set.
 */
package com.calravel.player.remote.cast;

import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.IntConsumer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.common.net.MediaType;
import com.calravel.player.PlaylistController;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.remote.SbtPlayerRemote;

import org.json.JSONObject;

/**
 * Controller class which manages {@link SbtPlayer} communications with a Chromecast device.
 */
public class SbtPlayerRemoteCast extends SbtPlayerBase implements SbtPlayerRemote {

    private static final String TAG = "CastController";
    /**
     * A single callback instance, so each unregister/register pair leaves exactly one registration
     * instead of adding another.
     */
    private final RemoteMediaClient.Callback mListener;

    private final CastContext castContext;
    private final CastSessionManagerListener sessionListener;

    private final PlaylistController playlistController;

    @Deprecated
    public final SbtMediaInfo info;

    /**
     * Changed only through updateSessionListener, which also decides whether sessionListener is
     * registered.
     */
    Runnable onConnect;
    IntConsumer onDisconnect;

    public SbtPlayerRemoteCast(CastContext castContext) {
        this.castContext = castContext;
        this.mListener = new RemoteListener();
        this.info = new SbtMediaInfo();
        // The anonymous listener reads onConnect and onDisconnect when each event fires, so
        // replacing a callback takes effect without registering again.
        this.sessionListener = new CastSessionManagerListener() {
            @Override public void onConnected(CastSession castSession) {
                if (onConnect != null) {
                    onConnect.run();
                }
            }

            @Override
            public void onDisconnected(CastSession castSession, int reason) {
                if (onDisconnect != null) {
                    onDisconnect.accept(reason);
                }
            }
        };
        // The super method references point at the base-class registration and skip this class's
        // overrides. Those overrides forward to the controller's hooks, so passing them here would
        // send the controller's own composite back into the controller instead of into the base.
        this.playlistController = new PlaylistController(
                this,
                super::addPlayerListener,
                super::removePlayerListener);
    }

    @Override
    public Optional<PlaylistController> getPlaylistController() {
        return Optional.of(playlistController);
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        // Runs before the base prepare. When the controller started this prepare itself, its flag
        // is already false and the playlist survives. Any other caller's prepare drops the active
        // playlist.
        playlistController.onPrepareHook(mediaSource);
        super.prepare(mediaSource);
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        // The listener is not registered with the base directly. The controller's composite holds
        // it and forwards events to it.
        playlistController.onAddPlayerListenerHook(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        playlistController.onRemovePlayerListenerHook(listener);
    }

    @Override
    public boolean isConnected() {
        // The session manager is queried only on the main thread. On any other thread the answer
        // is false, even if a session is connected.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            return session != null && session.isConnected();
        }

        Log.w(TAG, "Accessing in background thread");
        return false;
    }

    @Override
    public void setOnConnected(Runnable runnable) {
        // Passes the current disconnect callback back in, so only the connect callback changes.
        updateSessionListener(runnable, onDisconnect);
    }

    @Override
    public void setOnDisconnected(IntConsumer consumer) {
        updateSessionListener(onConnect, consumer);
    }

    @Override
    public void disconnect() {
        // Stops locally and remotely first. The true argument also asks the receiver to stop
        // casting while the session ends.
        stop();
        castContext.getSessionManager().endCurrentSession(true);
    }

    @Override
    public PlaybackState getPlaybackState() {
        // A source that is still resolving reports LOADING whatever the receiver is doing, for
        // example while the receiver still plays the previous item.
        if (getMediaSource().isPreparing()) {
            return PlaybackState.STATE_LOADING;
        }

        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return PlaybackState.STATE_IDLE;
        }

        MediaStatus status = client.getMediaStatus();
        if (status == null) {
            return PlaybackState.STATE_IDLE;
        }
        // PLAYING and PAUSED both count as READY. Unknown or new receiver states fall back to
        // IDLE.
        switch (status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            case MediaStatus.PLAYER_STATE_IDLE:
                return PlaybackState.STATE_IDLE;
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
                return PlaybackState.STATE_READY;
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                return PlaybackState.STATE_LOADING;
            default:
                return PlaybackState.STATE_IDLE;
        }
    }

    @Override
    public void stop() {
        // The base stop runs even when there is no session, so local state stays in step.
        super.stop();
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        client.stop();
    }

    @Override
    public void seekTo(long position) {
        log("seekTo: " + position);
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        // The position is in milliseconds, the same unit as the Cast seek options.
        client.seek(new MediaSeekOptions.Builder()
                .setPosition(position)
                .build());
    }

    @Override
    public long getPosition() {
        // LIVE sources report 0 without asking the receiver, and so does getDuration. This also
        // makes getBufferDuration 0 for them.
        if (getMediaSource().getContentType() == SbtMediaSource.ContentType.LIVE) {
            return 0L;
        }

        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            return client.getApproximateStreamPosition();
        }
        return 0L;
    }

    @Override
    public long getDuration() {
        if (getMediaSource().getContentType() == SbtMediaSource.ContentType.LIVE) {
            return 0L;
        }

        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            return client.getStreamDuration();
        }
        return 0L;
    }

    @Override
    public long getBufferDuration() {
        // No separate buffer figure is available, so the whole stream duration is reported.
        return getDuration();
    }

    @Override
    protected void doInternalPlayerPrepare() {
        SbtMediaSource mediaSource = getMediaSource();
        // A source that is not prepared, which per the resume note means not resolved, is not
        // loaded. This method returns without effect in that case.
        if (!mediaSource.isPrepared()) {
            return;
        }

        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        // Unregistering first keeps mListener registered exactly once, even when prepare runs
        // again on the same client.
        client.unregisterCallback(mListener);
        client.registerCallback(mListener);

        SbtMediaInfo mediaInfo = mediaSource.getSbtMediaInfo();
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, mediaInfo.title());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, mediaInfo.subtitle());

        // The image is optional. Its size is attached only when mediaInfo supplies one.
        Uri imageUri = mediaInfo.imageUri();
        if(imageUri != null) {
            Point imageSize = mediaInfo.imageSize();
            WebImage image = imageSize != null
                    ? new WebImage(imageUri, imageSize.x, imageSize.y)
                    : new WebImage(imageUri);
            metadata.addImage(image);
        }

        // get() throws on an empty Optional, so this line relies on a prepared source always
        // having a resolved URI.
        String resolvedUri = mediaSource.getResolvedUri().get().toString();
        // The description, when present, is sent as the custom data {"description": ...}. If it is
        // null, or if JSONObject.put throws, the custom data is null. Any content type other than
        // VIDEO, including LIVE audio, gets the generic audio MIME type.
        MediaInfo.Builder builderMedia = new MediaInfo.Builder(resolvedUri)
                .setStreamType(mediaSource.getContentType() == SbtMediaSource.ContentType.LIVE
                        ? MediaInfo.STREAM_TYPE_LIVE
                        : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(Optional.ofNullable(mediaInfo.description())
                        .flatMap(description -> Exceptional.of(() -> new JSONObject()
                                        .put("description", description))
                                .ifException(e -> Log.w(TAG, "Failed to add description"))
                                .getOptional()).orElse(null))
                .setContentType(mediaSource.getContentType() == SbtMediaSource.ContentType.VIDEO
                        ? MediaType.ANY_VIDEO_TYPE.toString()
                        : MediaType.ANY_AUDIO_TYPE.toString());
        // The stream duration is always sent as 0, whatever the content type.
        builderMedia.setStreamDuration(0L);
        MediaInfo media = builderMedia.build();

        client.unregisterCallback(mListener);
        client.registerCallback(mListener);
        // Autoplay makes the receiver start playing as soon as the load finishes.
        client.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(media)
                .setAutoplay(true)
                .build());
    }

    @Override
    protected void doInternalPlayerPause() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        client.pause();
    }

    @Override
    protected void doInternalPlayerResume() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        // A paused receiver simply resumes. Otherwise a prepared source, for example after the
        // receiver went idle, is loaded again through doInternalPlayerPrepare and starts with
        // autoplay.
        if (client.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
            client.play();
        } else if (getMediaSource().isPrepared()) {
            // i.e. the media source is "resolved"
            doInternalPlayerPrepare();
        }
    }

    /**
     * No loading percentage is available from the receiver, so this is always 0. getTimeToLive is
     * likewise always 0.
     */
    @Override public int getLoadingPercentage() {
        return 0;
    }

    @Override public long getTimeToLive() {
        return 0L;
    }

    /**
     * Returns null when there is no current session, and callers treat null as "do nothing".
     */
    RemoteMediaClient getRemoteMediaClient() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session == null) {
            return null;
        }
        return session.getRemoteMediaClient();
    }

    private class RemoteListener extends RemoteMediaClient.Callback {

        @Override
        public void onStatusUpdated() {
            log("#onStatusUpdated");
            // The client is fetched again on every update, because the session may have changed
            // since the callback was registered.
            RemoteMediaClient client = getRemoteMediaClient();
            if (client == null) {
                Log.wtf(TAG, "Handling status update from RemoteMediaClient which is null?");
                return;
            }
            switch (client.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    fireOnPlay();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    fireOnPause();
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    // ERROR, INTERRUPTED and CANCELED become a stop. FINISHED becomes a
                    // completion, which lets PlaylistController's listener advance to the next
                    // item. NONE and any other reason are ignored.
                    switch (client.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_ERROR:
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                        case MediaStatus.IDLE_REASON_CANCELED:
                            fireOnStop();
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            fireOnCompletion();
                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                        default:
                            // noop
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    // Only the start of buffering is reported here. No branch of this handler
                    // sends onLoadingChanged(false).
                    getListener().onLoadingChanged(true);
                    break;
                case MediaStatus.PLAYER_STATE_LOADING:
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                default:
                    // noop
                    break;
            }
        }
    }

    /**
     * Registers sessionListener only when the callbacks go from none set to at least one set, and
     * removes it only on the reverse. Example: with both null, setOnConnected(r) adds it. A later
     * setOnDisconnected(c) only updates the fields. It is removed only once both have been set
     * back to null.
     */
    private void updateSessionListener(Runnable onConnect, IntConsumer onDisconnect) {
        boolean connectListenerExists = this.onConnect != null || this.onDisconnect != null;
        boolean connectNewListener = onConnect != null || onDisconnect != null;
        boolean removeSessionListener = connectListenerExists && !connectNewListener;
        boolean addSessionListener = !connectListenerExists && connectNewListener;
        this.onConnect = onConnect;
        this.onDisconnect = onDisconnect;
        if (removeSessionListener) {
            castContext.getSessionManager()
                    .removeSessionManagerListener(sessionListener, CastSession.class);
        } else if (addSessionListener) {
            castContext.getSessionManager()
                    .addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /**
     * The body is empty, so every log call has no effect.
     */
    static void log(String message) {

    }
}
