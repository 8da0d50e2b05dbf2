/*
 * Checks the URL recognizers. Youtube.getVideoId takes the 11-character id from watch URLs (with v
 * anywhere in the query), embed URLs and youtu.be URLs. Vimeo.isVimeoPlayerUrl accepts only
 * player.vimeo.com/video/ URLs with an all-digit id, with or without a query.
 */
package com.calravel.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlRulesTest {

    @Test
    public void youtubeWatchEmbedAndShortUrlsGiveTheirVideoId() {
        for (String url : new String[]{
                "https://www.youtube.com/watch?v=abcdefghi-_",
                "http://m.youtube.com/watch?feature=share&v=abcdefghi-_&t=4",
                "https://youtube.com/embed/abcdefghi-_",
                "https://youtu.be/abcdefghi-_?t=10"}) {
            assertEquals(url, "abcdefghi-_", Youtube.getVideoId(url));
        }
        // These are rejected: a path other than watch or embed, ids shorter or longer than 11
        // characters, a look-alike host and a Vimeo URL. Each must fail isYoutubeUrl too.
        for (String url : new String[]{
                "https://www.youtube.com/channel/abcdefghi-_",
                "https://www.youtube.com/watch?v=short",
                "https://youtu.be/abcdefghi-_x",
                "https://notyoutube.com/watch?v=abcdefghi-_",
                "https://player.vimeo.com/video/76979871"}) {
            assertNull(url, Youtube.getVideoId(url));
            assertFalse(url, Youtube.isYoutubeUrl(url));
        }
    }

    @Test
    public void vimeoPlayerUrlsOnly() {
        assertTrue(Vimeo.isVimeoPlayerUrl("https://player.vimeo.com/video/76979871"));
        assertTrue(Vimeo.isVimeoPlayerUrl("https://player.vimeo.com/video/76979871?h=2f"));
        assertFalse(Vimeo.isVimeoPlayerUrl("https://vimeo.com/76979871"));
        assertFalse(Vimeo.isVimeoPlayerUrl("https://player.vimeo.com/video/abc"));
        assertFalse(Vimeo.isVimeoPlayerUrl("https://player.vimeo.com/video/123abc"));
    }
}
