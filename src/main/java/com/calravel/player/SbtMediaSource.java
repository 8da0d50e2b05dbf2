package com.calravel.player;

import android.net.Uri;

import com.annimon.stream.Optional;

/**
 * A media to play. It is resolved when a player prepares it; until then it has no resolved URI.
 */
public class SbtMediaSource {

    public static final SbtMediaSource EMPTY =
            new SbtMediaSource(Uri.EMPTY, ContentType.ON_DEMAND, new SbtMediaInfo());

    public enum ContentType {
        VIDEO,
        ON_DEMAND,
        LIVE
    }

    private final Uri originalUri;
    private final ContentType contentType;
    private final SbtMediaInfo sbtMediaInfo;
    private Uri resolvedUri;

    public SbtMediaSource(Uri originalUri, ContentType contentType, SbtMediaInfo sbtMediaInfo) {
        this.originalUri = originalUri;
        this.contentType = contentType;
        this.sbtMediaInfo = sbtMediaInfo;
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public SbtMediaInfo getSbtMediaInfo() {
        return sbtMediaInfo;
    }

    public Optional<Uri> getResolvedUri() {
        return Optional.ofNullable(resolvedUri);
    }

    /**
     * Resolution is immediate, so a source is never left half-way.
     */
    public boolean isPreparing() {
        return false;
    }

    public boolean isPrepared() {
        return resolvedUri != null;
    }

    /**
     * The original URI is played as it is.
     */
    public void resolve() {
        resolvedUri = originalUri;
    }
}
