/*
 * Plays by loading the resolved URI into one WebView with JavaScript enabled, and reports play,
 * pause and stop events itself.
 */
package com.calravel.player.local;

import android.view.View;
import android.webkit.WebView;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerBase;

/**
 * Shows a Vimeo player URL in a WebView that goes into the visual out container.
 */
public class SbtPlayerVimeo extends SbtPlayerBase {

    private final WebView webView = new WebView(BaseApp.getInstance());

    public SbtPlayerVimeo() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected View getVisualOut() {
        return webView;
    }

    @Override
    protected void doInternalPlayerPrepare() {
        webView.getSettings().setUserAgentString(SbtPlayer.CONFIG.getUserAgent());
        // The user agent is set before each load so that it applies to this page.
        webView.loadUrl(getMediaSource().getResolvedUri().get().toString());
    }

    @Override
    protected void doInternalPlayerPause() {
        // The WebView gives no playback callbacks, so state events are fired right after each
        // call.
        webView.onPause();
        fireOnPause();
    }

    @Override
    protected void doInternalPlayerResume() {
        webView.onResume();
        fireOnPlay();
    }

    @Override
    public void stop() {
        super.stop();
        // Loading a blank page ends playback but keeps the WebView for the next prepare.
        webView.loadUrl("about:blank");
        fireOnStop();
    }
}
