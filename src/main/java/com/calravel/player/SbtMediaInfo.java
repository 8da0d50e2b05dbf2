/*
 * Holds the fixed text and image details shown for one media source. Each field is set once in a
 * constructor and read through an accessor of the same name.
 */
package com.calravel.player;

import android.graphics.Point;
import android.net.Uri;

/**
 * What is shown about a media source; description, imageUri and imageSize may be null.
 */
public class SbtMediaInfo {

    private final String title;
    private final String subtitle;
    private final String description;
    private final Uri imageUri;
    private final Point imageSize;

    /**
     * SbtMediaSource.EMPTY uses this: an empty title and subtitle, and no description or image.
     */
    public SbtMediaInfo() {
        this("", "", null, null, null);
    }

    /**
     * Values are stored as given, with no null checks.
     */
    public SbtMediaInfo(String title, String subtitle, String description, Uri imageUri, Point imageSize) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUri = imageUri;
        this.imageSize = imageSize;
    }

    public String title() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    public String description() {
        return description;
    }

    public Uri imageUri() {
        return imageUri;
    }

    public Point imageSize() {
        return imageSize;
    }
}
