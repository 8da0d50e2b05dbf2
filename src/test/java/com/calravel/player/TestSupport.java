/*
 * Helpers shared by the player tests. wavHeader and wavSource write silent 8 kHz mono 16-bit WAV
 * files that the players can load. idleUntil advances Robolectric's main looper until a condition
 * holds, and fails the test otherwise. Recorder is a PlayerListener that turns each callback into
 * a string, so tests can compare the event order with an expected list.
 */
package com.calravel.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: silent WAV files, idling the main looper until something happens, and a listener.
 */
public final class TestSupport {

    private TestSupport() {}

    /** The header of 8 kHz mono 16-bit PCM WAV audio with dataSize bytes of samples. */
    public static byte[] wavHeader(int dataSize) {
        // All fields are little-endian as RIFF requires. The RIFF size 36 + dataSize counts every
        // byte after the first 8. Then come fmt length 16, format 1 (PCM), 1 channel, 8000 Hz,
        // byte rate 16000 (8000 samples × 2 bytes), block align 2 and 16 bits per sample.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize).array();
    }

    public static SbtMediaSource wavSource(File dir, String name, int millis,
                                           SbtMediaSource.ContentType type) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At 16000 bytes per second, 16 bytes make one millisecond, so 1000 ms gives 16000
            // zero bytes, which is silence in 16-bit PCM.
            out.write(wavHeader(millis * 16));
            out.write(new byte[millis * 16]);
        }
        // The file name doubles as the media title, and the other info fields stay empty.
        return new SbtMediaSource(Uri.fromFile(file), type, new SbtMediaInfo(name, "", null, null, null));
    }

    /**
     * Gives up after 3000 rounds, which is 30 s of looper time, and the final assert then fails.
     * The 1 ms sleep gives real time to threads that don't run on the main looper.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Records each event but loading changes, and prints it too when given a name. */
    public static class Recorder implements SbtPlayer.PlayerListener {

        /**
         * Copy-on-write lists, so callbacks can add from other threads while the test thread
         * reads.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<Boolean> loading = new CopyOnWriteArrayList<>();
        private final String printAs;

        public Recorder() {
            this(null);
        }

        public Recorder(String printAs) {
            this.printAs = printAs;
        }

        public void record(String event) {
            events.add(event);
            if (printAs != null) {
                System.out.println(printAs + ": " + event);
            }
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onStateUpdated(PlayerState state) {
            record(state.name());
        }

        @Override
        public void onError(Object error) {
            record("error " + error);
        }

        @Override
        public void onCompletion() {
            record("completion");
        }

        /**
         * Loading flags go to their own list, so events holds only the ordered callbacks that the
         * tests compare exactly.
         */
        @Override
        public void onLoadingChanged(boolean isLoading) {
            loading.add(isLoading);
        }
    }
}
