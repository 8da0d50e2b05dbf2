/*
 * Runs a manual example. It builds a playlist from the files named in the media system property
 * and plays it through the local player until it stops. It then prepares the same list on the Cast
 * player and steps the receiver through each item. Recorders take the player events, and each item
 * change is printed by the controller callback.
 */
package com.calravel.player;

import android.net.Uri;

import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.remote.cast.CastReceiverStandIn;
import com.calravel.player.remote.cast.SbtPlayerRemoteCast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The example (see README.md): plays the files of -Dmedia=a.wav,b.wav as a playlist on
 * SbtPlayerLocal, then on SbtPlayerRemoteCast with the Cast receiver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String media = System.getProperty("media", "");
        // Without the property the run prints a hint and passes, so a normal test run needs no
        // media.
        if (media.isEmpty()) {
            System.out.println("No media given: add -Dmedia=a.wav,b.wav");
            return;
        }
        List<SbtMediaSource> items = new ArrayList<>();
        for (String path : media.split(",")) {
            // Absolute paths give file URIs that do not depend on the working directory.
            File file = new File(path).getAbsoluteFile();
            items.add(new SbtMediaSource(Uri.fromFile(file), SbtMediaSource.ContentType.ON_DEMAND,
                    new SbtMediaInfo(file.getName(), "example", null, null, null)));
        }
        SbtMediaSourceList list = new SbtMediaSourceList(items);

        SbtPlayerLocal local = new SbtPlayerLocal();
        TestSupport.Recorder localEvents = new TestSupport.Recorder("local");
        local.addPlayerListener(localEvents);
        local.getPlaylistController().get().prepare(list, 0,
                source -> System.out.println("local: next item " + source.getOriginalUri()));
        local.setPlayWhenReady(true);
        // Waits for the local playlist to end before the Cast part starts.
        TestSupport.idleUntil(() -> localEvents.events.contains("STOPPED"));

        CastReceiverStandIn receiver = new CastReceiverStandIn();
        receiver.connect();
        SbtPlayerRemoteCast cast = new SbtPlayerRemoteCast(receiver.castContext);
        cast.addPlayerListener(new TestSupport.Recorder("cast"));
        cast.getPlaylistController().get().prepare(list, 0,
                source -> System.out.println("cast: next item " + source.getOriginalUri()));
        // Once per list item, the loop prints the receiver's loaded media and then calls
        // finishItem.
        for (int i = 0; i < list.size(); i++) {
            System.out.println("receiver: loaded " + receiver.media.getContentId() + " ("
                    + receiver.media.getContentType() + ")");
            receiver.finishItem();
        }
    }
}
