/*
 * Checks that CompositePlayerListener keeps dispatching to every child when one child removes
 * itself from inside a callback, and that the removed child gets no later events.
 */
package com.calravel.player.base;

import static org.junit.Assert.assertEquals;

import com.calravel.player.PlayerState;
import com.calravel.player.TestSupport.Recorder;

import org.junit.Test;

import java.util.Arrays;

public class CompositePlayerListenerTest {

    @Test
    public void aChildRemovingItselfDuringAnEventLeavesTheOthersServed() {
        CompositePlayerListener composite = new CompositePlayerListener();
        Recorder before = new Recorder();
        Recorder after = new Recorder();
        Recorder once = new Recorder() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                composite.remove(this);
            }
        };
        // once sits between the other two, so after is reached only if removing a child during
        // onCompletion doesn't cut the iteration short.
        composite.addAll(new Recorder[]{before, once, after});
        composite.onCompletion();
        composite.onStateUpdated(PlayerState.STOPPED);
        assertEquals(Arrays.asList("completion", "STOPPED"), before.events);
        assertEquals(Arrays.asList("completion"), once.events);
        assertEquals(Arrays.asList("completion", "STOPPED"), after.events);
    }
}
