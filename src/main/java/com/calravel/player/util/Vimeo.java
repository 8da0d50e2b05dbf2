/*
 * Checks that a whole URL is an http or https player.vimeo.com/video link with a numeric id.
 */
package com.calravel.player.util;

import java.util.regex.Pattern;

public final class Vimeo {

    private static final Pattern PLAYER_URL =
            Pattern.compile("^https?://player\\.vimeo\\.com/video/\\d+(?:[/?#].*)?$");

    private Vimeo() {}

    public static boolean isVimeoPlayerUrl(String url) {
        return PLAYER_URL.matcher(url).matches();
    }
}
