/*
 * Checks the local player's playlist controller using three generated WAV files. It confirms that
 * items play in turn and stop once at the end, that seeking jumps to an item, and that preparing
 * the player directly drops the list. A Recorder logs events as strings.
 */
package com.calravel.player;

import static com.calravel.player.SbtMediaSource.ContentType.ON_DEMAND;
import static com.calravel.player.TestSupport.idleUntil;
import static com.calravel.player.TestSupport.wavSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calravel.player.TestSupport.Recorder;
import com.calravel.player.local.SbtPlayerLocal;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistControllerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final SbtPlayerLocal player = new SbtPlayerLocal();
    /**
     * The controller comes from the player, so the list and the player state are shared.
     */
    private final PlaylistController controller = player.getPlaylistController().get();
    private final Recorder recorder = new Recorder();

    private SbtMediaSourceList threeItems() throws IOException {
        List<SbtMediaSource> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(wavSource(dir.getRoot(), i + ".wav", 300, ON_DEMAND));
        }
        return new SbtMediaSourceList(items);
    }

    @After
    public void tearDown() {
        // Stops the player after every test, whatever state the test left it in.
        player.stop();
    }

    @Test
    public void playsEachItemInTurnThenStopsOnce() throws Exception {
        player.addPlayerListener(recorder);
        SbtMediaSourceList list = threeItems();
        List<SbtMediaSource> changes = new ArrayList<>();
        controller.prepare(list, 0, source -> {
            changes.add(source);
            recorder.events.add("item");
        });
        player.setPlayWhenReady(true);
        idleUntil(() -> recorder.events.contains("PLAYING"));
        // This listener is added only once the first item plays, to check that it hears just the
        // rest.
        Recorder addedMidList = new Recorder();
        player.addPlayerListener(addedMidList);
        idleUntil(() -> recorder.events.contains("STOPPED"));

        // The callback fires for each change after the first item, so it sees items 1 and 2 but
        // not item 0.
        assertEquals(list.getItems().subList(1, 3), changes);
        assertEquals(Arrays.asList("start", "PLAYING", "item", "start", "PLAYING", "item", "start",
                "PLAYING", "STOPPED"), recorder.events);
        // Indexes 3 to 8 hold start, PLAYING, item, start, PLAYING and STOPPED. Dropping the
        // callback's item marker leaves the five events addedMidList must hold.
        List<String> tail = new ArrayList<>(recorder.events.subList(3, 9));
        tail.removeIf("item"::equals);
        assertEquals(tail, addedMidList.events);
    }

    @Test
    public void seekJumpsAndAPrepareFromOutsideDropsTheList() throws Exception {
        player.addPlayerListener(recorder);
        SbtMediaSourceList list = threeItems();
        controller.prepare(list, 0, null);
        // Jumps straight to the third item, so getMediaSource must then be that same object.
        controller.seekToDefaultPosition(2);
        assertSame(list.get(2), player.getMediaSource());

        // A prepare that bypasses the controller must clear its list.
        player.prepare(wavSource(dir.getRoot(), "other.wav", 300, ON_DEMAND));
        assertNull(controller.getMediaSourceList());
        player.setPlayWhenReady(true);
        // Completion reaches the listeners again once no list intercepts it.
        idleUntil(() -> recorder.events.contains("completion"));
    }
}
