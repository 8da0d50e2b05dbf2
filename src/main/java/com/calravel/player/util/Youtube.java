package com.calravel.player.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Youtube {

    // youtube.com/watch?...v=ID, youtube.com/embed/ID and youtu.be/ID; a video id is 11 characters.
    private static final Pattern VIDEO_URL = Pattern.compile(
            "^https?://(?:(?:www\\.|m\\.)?youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)"
                    + "([\\w-]{11})(?![\\w-])");

    private Youtube() {}

    public static boolean isYoutubeUrl(String url) {
        return getVideoId(url) != null;
    }

    /**
     * @return the video id of a YouTube URL, or null for any other URL.
     */
    public static String getVideoId(String url) {
        Matcher matcher = VIDEO_URL.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
