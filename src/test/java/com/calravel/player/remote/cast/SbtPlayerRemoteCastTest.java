/*
 * Robolectric tests of SbtPlayerRemoteCast against CastReceiverStandIn. Its mocked CastContext
 * keeps the receiver's media, player state, position and duration in plain fields that the tests
 * read and set. The tests connect a session, call the player, and check that controls reach the
 * receiver and come back as PlayerListener events and playback states. They also cover a finished
 * item advancing the PlaylistController and session start and end reaching the connect callbacks.
 * Without a session, every call is expected to do nothing.
 */
package com.calravel.player.remote.cast;

import static com.calravel.player.SbtMediaSource.ContentType.LIVE;
import static com.calravel.player.SbtMediaSource.ContentType.ON_DEMAND;
import static com.calravel.player.SbtMediaSource.ContentType.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.net.Uri;

import com.calravel.player.PlaylistController;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtMediaSourceList;
import com.calravel.player.SbtPlayer.PlaybackState;
import com.calravel.player.TestSupport.Recorder;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class SbtPlayerRemoteCastTest {

    /**
     * Declared before player because field initializers run in order and the player needs
     * receiver.castContext.
     */
    private final CastReceiverStandIn receiver = new CastReceiverStandIn();
    private final SbtPlayerRemoteCast player = new SbtPlayerRemoteCast(receiver.castContext);
    private final Recorder recorder = new Recorder();

    private static SbtMediaSource source(String uri, SbtMediaSource.ContentType type) {
        // Every SbtMediaInfo field is set, so the loaded MediaInfo can be checked for each. The
        // description lands in custom data rather than in the metadata.
        return new SbtMediaSource(Uri.parse(uri), type, new SbtMediaInfo("Title", "Subtitle",
                "About it", Uri.parse("http://img.test/a.png"), new Point(40, 30)));
    }

    @Before
    public void setUp() {
        player.addPlayerListener(recorder);
    }

    @Test
    public void prepareLoadsTheSourceWithItsInfo() throws Exception {
        receiver.connect();
        player.prepare(source("http://media.test/v.mp4", VIDEO));
        MediaInfo media = receiver.media;
        assertEquals("http://media.test/v.mp4", media.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals("video/*", media.getContentType());
        assertEquals("Title", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Subtitle", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        WebImage image = media.getMetadata().getImages().get(0);
        assertEquals(Arrays.asList("http://img.test/a.png", 40, 30),
                Arrays.asList(image.getUrl().toString(), image.getWidth(), image.getHeight()));
        assertEquals("About it", media.getCustomData().getString("description"));

        player.prepare(source("http://media.test/live", LIVE));
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, receiver.media.getStreamType());
        assertEquals("audio/*", receiver.media.getContentType());
    }

    @Test
    public void controlsReachTheReceiverAndComeBackAsStates() {
        receiver.connect();
        assertEquals(PlaybackState.STATE_IDLE, player.getPlaybackState());
        // The player reads the duration back from the receiver's status, so the test sets it on
        // the receiver side.
        receiver.duration = 60000;
        player.prepare(source("http://media.test/a.mp3", ON_DEMAND));
        // prepare loads with autoplay, so the receiver reports PLAYING, which reads as
        // STATE_READY. Pausing keeps STATE_READY as well.
        assertEquals(PlaybackState.STATE_READY, player.getPlaybackState());
        player.setPlayWhenReady(false);
        assertEquals(PlaybackState.STATE_READY, player.getPlaybackState());
        player.setPlayWhenReady(true);
        player.seekTo(5000);
        assertEquals(5000, player.getPosition());
        assertEquals(60000, player.getDuration());
        // Setting the field fires no callback. The getter reads the state live, and BUFFERING
        // reads as STATE_LOADING.
        receiver.state = MediaStatus.PLAYER_STATE_BUFFERING;
        assertEquals(PlaybackState.STATE_LOADING, player.getPlaybackState());
        player.stop();
        assertEquals(PlaybackState.STATE_IDLE, player.getPlaybackState());
        // Resume after a stop loads the prepared source again.
        receiver.media = null;
        // Clearing media first proves the resume really loads again rather than leaving the old
        // MediaInfo in place.
        player.setPlayWhenReady(true);
        assertEquals("http://media.test/a.mp3", receiver.media.getContentId());
        // The second PLAYING in a row comes from the seek, which the receiver answers with a
        // status update carrying the unchanged state.
        assertEquals(Arrays.asList("start", "PLAYING", "PAUSED", "PLAYING", "PLAYING", "STOPPED",
                "PLAYING"), recorder.events);

        player.prepare(source("http://media.test/live", LIVE));
        // After a seek on a live source, both position and duration read 0.
        player.seekTo(5000);
        assertEquals(0, player.getPosition());
        assertEquals(0, player.getDuration());
    }

    @Test
    public void aFinishedItemAdvancesThePlaylist() {
        receiver.connect();
        SbtMediaSourceList list = new SbtMediaSourceList(Arrays.asList(
                source("http://media.test/1.mp3", ON_DEMAND), source("http://media.test/2.mp3", ON_DEMAND)));
        List<SbtMediaSource> changes = new ArrayList<>();
        PlaylistController controller = player.getPlaylistController().get();
        controller.prepare(list, 0, changes::add);
        // finishItem reports IDLE with reason FINISHED. The player then loads the next item, and
        // the receiver plays it.
        receiver.finishItem();
        assertEquals(Arrays.asList(list.get(1)), changes);
        assertEquals("http://media.test/2.mp3", receiver.media.getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.state);
        // Finishing the last item stops playback, and STOPPED is reported exactly once.
        receiver.finishItem();
        assertEquals("STOPPED", recorder.events.get(recorder.events.size() - 1));
        assertEquals(1, recorder.events.stream().filter("STOPPED"::equals).count());
    }

    @Test
    public void sessionCallbacksFollowTheSessionAndDisconnectEndsIt() throws Exception {
        List<String> calls = new ArrayList<>();
        player.setOnConnected(() -> calls.add("connected"));
        player.setOnDisconnected(reason -> calls.add("disconnected " + reason));
        // A single session listener serves both callbacks. It stays registered while either
        // callback is set and is removed once both are null, as the end of this test checks.
        assertEquals(1, receiver.sessionListeners.size());
        receiver.connect();
        assertTrue(player.isConnected());
        CompletableFuture<Boolean> offMain = new CompletableFuture<>();
        // The test expects isConnected to answer false on a thread other than main, even while the
        // session is connected.
        new Thread(() -> offMain.complete(player.isConnected())).start();
        assertFalse(offMain.get());

        player.prepare(source("http://media.test/a.mp3", ON_DEMAND));
        // disconnect ends the session through SessionManager, which the receiver turns into
        // onSessionEnded with reason 0. That reaches onDisconnected and stops the player.
        player.disconnect();
        assertFalse(player.isConnected());
        assertEquals(Arrays.asList("connected", "disconnected 0"), calls);
        assertEquals("STOPPED", recorder.events.get(recorder.events.size() - 1));

        player.setOnConnected(null);
        assertEquals(1, receiver.sessionListeners.size());
        player.setOnDisconnected(null);
        assertTrue(receiver.sessionListeners.isEmpty());
    }

    @Test
    public void withoutASessionEveryCallDoesNothing() {
        // With no session every control is a no-op: nothing is loaded, and only the start event
        // from prepare is recorded.
        player.prepare(source("http://media.test/a.mp3", ON_DEMAND));
        player.setPlayWhenReady(true);
        player.setPlayWhenReady(false);
        player.seekTo(5000);
        player.stop();
        assertNull(receiver.media);
        assertFalse(player.isConnected());
        assertEquals(0, player.getPosition());
        assertEquals(PlaybackState.STATE_IDLE, player.getPlaybackState());
        assertEquals(Arrays.asList("start"), recorder.events);
    }
}
