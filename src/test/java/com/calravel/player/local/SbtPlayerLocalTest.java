/*
 * Robolectric tests of SbtPlayerLocal, which the tests show choosing a file player, a YouTube view
 * or a Vimeo WebView from the source, and of SbtPlayerSwitcher. Each test prepares a source and
 * drives playback. It then checks what Recorder saw, the view placed in the container, or what the
 * loopback IcyServer received. setUp gives every test a fresh player with the recorder and
 * container attached. tearDown stops the player and clears the user agent and YouTube key that
 * some tests set in the static CONFIG.
 */
package com.calravel.player.local;

import static com.calravel.player.SbtMediaSource.ContentType.LIVE;
import static com.calravel.player.SbtMediaSource.ContentType.ON_DEMAND;
import static com.calravel.player.SbtMediaSource.ContentType.VIDEO;
import static com.calravel.player.TestSupport.idleUntil;
import static com.calravel.player.TestSupport.wavHeader;
import static com.calravel.player.TestSupport.wavSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayer.PlaybackState;
import com.calravel.player.TestSupport.Recorder;
import com.calravel.player.base.SbtPlayerSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SbtPlayerLocalTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final SbtPlayerLocal player = new SbtPlayerLocal();
    private final Recorder recorder = new Recorder();
    private final FrameLayout container = new FrameLayout(BaseApp.getInstance());

    @Before
    public void setUp() {
        player.addPlayerListener(recorder);
        player.setVisualOutContainer(container);
    }

    @After
    public void tearDown() {
        player.stop();
        // CONFIG is static and shared by all tests, so values set by one test would otherwise leak
        // into later ones.
        SbtPlayer.CONFIG.setUserAgent(null);
        SbtPlayer.CONFIG.setYoutubeDevKey(null);
    }

    @Test
    public void onDemandPlaysPausesSeeksAndStops() throws Exception {
        // The file holds 1000 ms of audio at 16 bytes per ms. The buffered duration equals the
        // full duration, so the local file counts as buffered in full.
        player.prepare(wavSource(dir.getRoot(), "a.wav", 1000, ON_DEMAND));
        idleUntil(() -> player.getPlaybackState() == PlaybackState.STATE_READY);
        assertEquals(1000, player.getDuration());
        assertEquals(1000, player.getBufferDuration());
        // A seek made before playback starts must hold, so the position is at least 500 once
        // PLAYING is seen.
        player.seekTo(500);
        player.setPlayWhenReady(true);
        idleUntil(() -> recorder.events.contains("PLAYING"));
        assertTrue(player.getPosition() >= 500);
        // The pause and immediate resume add PAUSED and PLAYING, and playback then runs the
        // remaining half second to completion.
        player.setPlayWhenReady(false);
        player.setPlayWhenReady(true);
        idleUntil(() -> recorder.events.contains("completion"));
        assertEquals(PlaybackState.STATE_ENDED, player.getPlaybackState());
        player.stop();
        assertEquals(Arrays.asList("start", "PLAYING", "PAUSED", "PLAYING", "completion", "STOPPED"),
                recorder.events);
        // Only that loading was reported at least once is checked, not the order of the flags.
        assertTrue(recorder.loading.contains(true));
        assertEquals(PlaybackState.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void liveStreamSendsUserAgentAndDeliversIcyTitle() throws Exception {
        // The server keeps the User-Agent header of the request it receives, so this checks that
        // the live request carries CONFIG's value.
        SbtPlayer.CONFIG.setUserAgent("calravel-test");
        List<String> titles = new CopyOnWriteArrayList<>();
        player.setIcyMetaDataListener(icyInfo -> titles.add(icyInfo.title));
        try (IcyServer server = new IcyServer("Song One")) {
            player.prepare(new SbtMediaSource(server.uri, LIVE, new SbtMediaInfo()));
            player.setPlayWhenReady(true);
            // The title can only arrive after the player has read the first 1000 audio bytes and
            // the metadata block that follows them.
            idleUntil(() -> !titles.isEmpty());
            assertEquals("Song One", titles.get(0));
            assertEquals("calravel-test", server.userAgent);
        }
    }

    @Test
    public void stallWhilePlayingReportsLowPlayingSpeed() throws Exception {
        AtomicBoolean lowSpeed = new AtomicBoolean();
        player.setDataTransferListener(() -> lowSpeed.set(true));
        try (IcyServer server = new IcyServer("Song Two")) {
            player.prepare(new SbtMediaSource(server.uri, LIVE, new SbtMediaInfo()));
            player.setPlayWhenReady(true);
            // The server sends 48000 bytes, 3 s of audio, then holds the connection without data.
            // Once the buffer runs dry, the player must call the data transfer listener. The
            // unchanged event list shows it stays PLAYING, with no pause, stop or error.
            idleUntil(lowSpeed::get);
            assertEquals(Arrays.asList("start", "PLAYING"), recorder.events);
        }
    }

    @Test
    public void videoShowsItsSurfaceInTheContainerUntilSwitchedAway() throws Exception {
        player.prepare(wavSource(dir.getRoot(), "v.wav", 500, VIDEO));
        // For VIDEO, prepare itself puts a SurfaceView into the container, before any playback.
        assertTrue(container.getChildAt(0) instanceof SurfaceView);
        // Preparing EMPTY removes that view again.
        player.prepare(SbtMediaSource.EMPTY);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void youtubeCuesTheVideoIdWithTheKeyAndFailsWithout() {
        SbtMediaSource source = new SbtMediaSource(
                Uri.parse("https://www.youtube.com/watch?v=abcdefghijk"), VIDEO, new SbtMediaInfo());
        SbtPlayer.CONFIG.setYoutubeDevKey("dev-key");
        player.prepare(source);
        player.setPlayWhenReady(true);
        // The YouTube view here is YouTubePlayerView, which shows the cued video id as text.
        assertEquals("abcdefghijk", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("start", "PLAYING"), recorder.events);
        SbtPlayer.CONFIG.setYoutubeDevKey(null);
        // With the key cleared, initialization fails and the result's name reaches onError as the
        // last recorded event.
        player.prepare(source);
        assertEquals("error DEVELOPER_KEY_INVALID", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void vimeoLoadsThePlayerUrlInAWebView() {
        String url = "https://player.vimeo.com/video/76979871";
        SbtPlayer.CONFIG.setUserAgent("calravel-test");
        player.prepare(new SbtMediaSource(Uri.parse(url), VIDEO, new SbtMediaInfo()));
        player.setPlayWhenReady(true);
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The WebView takes CONFIG's user agent as its own user agent string.
        assertEquals("calravel-test", webView.getSettings().getUserAgentString());
        assertEquals(Arrays.asList("start", "PLAYING"), recorder.events);
    }

    @Test
    public void switchMovesListenersAndContainerToTheNewPlayerOnly() {
        SbtPlayerSwitcher switcher = new SbtPlayerSwitcher();
        SbtPlayerVimeo first = new SbtPlayerVimeo();
        SbtPlayerVimeo second = new SbtPlayerVimeo();
        switcher.switchPlayer(first);
        switcher.addPlayerListener(recorder);
        switcher.setVisualOutContainer(container);
        switcher.switchPlayer(second);
        // Drops anything recorded during the switch, so only the two calls below count.
        recorder.events.clear();
        first.setPlayWhenReady(true);
        second.setPlayWhenReady(true);
        // Only second's PLAYING appears, so first lost the recorder when the switcher moved
        // listeners away from it.
        assertEquals(Arrays.asList("PLAYING"), recorder.events);
        assertEquals(1, container.getChildCount());
        // The container holds a single view, second's, so first's output was removed from it.
        assertSame(second.getVisualOut(), container.getChildAt(0));
    }

    /**
     * Serves one ICY stream of 3 s of WAV audio on loopback, its title in the first metadata
     * block, then keeps the connection open without more data.
     */
    private static class IcyServer implements AutoCloseable {

        /**
         * Audio bytes between metadata blocks, sent as icy-metaint. 48000 audio bytes make 48
         * blocks.
         */
        private static final int META_INTERVAL = 1000;

        /**
         * Port 0 picks a free port. The backlog of 1 matches the single client, and loopback keeps
         * the server on this machine.
         */
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final Uri uri = Uri.parse("http://127.0.0.1:" + socket.getLocalPort() + "/live");
        volatile String userAgent;

        IcyServer(String title) throws Exception {
            Thread thread = new Thread(() -> serve(title));
            thread.setDaemon(true);
            thread.start();
        }

        private void serve(String title) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                // Reads the request headers up to the blank line that ends them. 'user-agent:' is
                // 11 characters long, so the value starts at index 11.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase().startsWith("user-agent:")) {
                        userAgent = line.substring(11).trim();
                    }
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nicy-metaint: "
                        + META_INTERVAL + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                // 48000 bytes are 3 s at 16000 bytes per second, with the 44-byte header counted
                // inside them.
                byte[] audio = new byte[48000];
                // A data size of Integer.MAX_VALUE - 36 makes the RIFF size exactly
                // Integer.MAX_VALUE, so the stream declares the longest length the header can hold
                // rather than ending after 3 s.
                System.arraycopy(wavHeader(Integer.MAX_VALUE - 36), 0, audio, 0, 44);
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                // The length byte counts 16-byte units, so the text is zero-padded to a multiple
                // of 16. For example, StreamTitle='Song One'; is 23 bytes, so it is padded to 32,
                // meta is 33 bytes long and meta[0] is 2.
                byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
                meta[0] = (byte) ((meta.length - 1) / 16);
                System.arraycopy(text, 0, meta, 1, text.length);
                for (int i = 0; i < audio.length; i += META_INTERVAL) {
                    out.write(audio, i, META_INTERVAL);
                    // Every later block is a single zero length byte, meaning the metadata has not
                    // changed.
                    out.write(i == 0 ? meta : new byte[1]);
                }
                out.flush();
                // Blocks until the client sends something or closes, which keeps the connection
                // open with no more audio. A closed connection lands in the ignored exception and
                // ends the thread.
                in.read();
            } catch (Exception ignored) {
                // The player went away.
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
