/*
 * Subclasses implement only two methods. Every other session callback is ignored here, including
 * start and resume failures and suspension.
 */
package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Narrows the session callbacks to connected (started or resumed) and disconnected (ended).
 */
public abstract class CastSessionManagerListener implements SessionManagerListener<CastSession> {

    public abstract void onConnected(CastSession castSession);

    public abstract void onDisconnected(CastSession castSession, int reason);

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        onConnected(session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        onConnected(session);
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        // The error code from onSessionEnded is passed on as the disconnect reason.
        onDisconnected(session, error);
    }

    @Override
    public void onSessionStarting(CastSession session) {}

    /**
     * A failed start produces no call, so a subclass hears nothing about it.
     */
    @Override
    public void onSessionStartFailed(CastSession session, int error) {}

    @Override
    public void onSessionEnding(CastSession session) {}

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {}

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {}

    /**
     * A suspended session is not treated as disconnected, and a later resume reports connected
     * again.
     */
    @Override
    public void onSessionSuspended(CastSession session, int reason) {}
}
