/*
 * Stand-in for a Cast receiver device, for tests and the example only. Mockito builds the Cast
 * SDK's CastContext, SessionManager, CastSession and RemoteMediaClient; this class keeps the
 * receiver's state behind them: the loaded MediaInfo, player state, idle reason and position.
 * Each change calls the registered RemoteMediaClient callbacks; sessions start and end on call.
 */
package com.calravel.player.remote.cast;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastReceiverStandIn {

    public final CastContext castContext = mock(CastContext.class);
    public final List<SessionManagerListener<CastSession>> sessionListeners = new CopyOnWriteArrayList<>();
    public MediaInfo media;
    public int state = MediaStatus.PLAYER_STATE_IDLE;
    public int idleReason = MediaStatus.IDLE_REASON_NONE;
    public long position;
    /** What the device measures of the loaded media; the sender sends no duration. */
    public long duration;

    private final CastSession session = mock(CastSession.class);
    private final List<RemoteMediaClient.Callback> callbacks = new CopyOnWriteArrayList<>();
    private boolean connected;

    @SuppressWarnings("unchecked")
    public CastReceiverStandIn() {
        SessionManager sessionManager = mock(SessionManager.class);
        RemoteMediaClient client = mock(RemoteMediaClient.class);
        MediaStatus status = mock(MediaStatus.class);
        when(castContext.getSessionManager()).thenReturn(sessionManager);
        when(sessionManager.getCurrentCastSession()).thenAnswer(i -> connected ? session : null);
        doAnswer(i -> sessionListeners.add(i.getArgument(0)))
                .when(sessionManager).addSessionManagerListener(any(), eq(CastSession.class));
        doAnswer(i -> sessionListeners.remove(i.getArgument(0)))
                .when(sessionManager).removeSessionManagerListener(any(), eq(CastSession.class));
        // Ending a session here clears it at once and calls only onSessionEnded with reason 0. The
        // Cast SDK ends it asynchronously and calls onSessionEnding first.
        doAnswer(i -> end(0)).when(sessionManager).endCurrentSession(anyBoolean());
        when(session.isConnected()).thenAnswer(i -> connected);
        when(session.getRemoteMediaClient()).thenReturn(client);
        doAnswer(i -> callbacks.add(i.getArgument(0))).when(client).registerCallback(any());
        doAnswer(i -> callbacks.remove(i.getArgument(0))).when(client).unregisterCallback(any());
        // load applies the media at once, fires onStatusUpdated synchronously on the calling
        // thread and returns null. The Cast SDK's RemoteMediaClient returns a PendingResult and
        // reports status later, as the receiver answers.
        when(client.load(any(MediaLoadRequestData.class))).thenAnswer(i -> {
            MediaLoadRequestData request = i.getArgument(0);
            media = request.getMediaInfo();
            position = 0;
            return change(Boolean.TRUE.equals(request.getAutoplay())
                    ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                    MediaStatus.IDLE_REASON_NONE);
        });
        when(client.play()).thenAnswer(i -> change(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE));
        when(client.pause()).thenAnswer(i -> change(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE));
        when(client.stop()).thenAnswer(
                i -> change(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED));
        when(client.seek(any(MediaSeekOptions.class))).thenAnswer(i -> {
            position = ((MediaSeekOptions) i.getArgument(0)).getPosition();
            return change(state, idleReason);
        });
        when(client.getMediaStatus()).thenAnswer(i -> media == null ? null : status);
        when(status.getPlayerState()).thenAnswer(i -> state);
        when(client.getPlayerState()).thenAnswer(i -> state);
        when(client.getIdleReason()).thenAnswer(i -> idleReason);
        when(client.getApproximateStreamPosition()).thenAnswer(i -> position);
        when(client.getStreamDuration()).thenAnswer(i -> duration);
    }

    /**
     * Only onSessionStarted is called, without the onSessionStarting that the Cast SDK sends
     * before it.
     */
    public void connect() {
        connected = true;
        for (SessionManagerListener<CastSession> listener : sessionListeners) {
            listener.onSessionStarted(session, "session");
        }
    }

    public Void end(int reason) {
        connected = false;
        for (SessionManagerListener<CastSession> listener : sessionListeners) {
            listener.onSessionEnded(session, reason);
        }
        return null;
    }

    /** The loaded item plays to its end. */
    public void finishItem() {
        position = duration;
        change(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
    }

    private <T> T change(int newState, int newIdleReason) {
        state = newState;
        idleReason = newIdleReason;
        for (RemoteMediaClient.Callback callback : callbacks) {
            callback.onStatusUpdated();
        }
        return null;
    }
}
