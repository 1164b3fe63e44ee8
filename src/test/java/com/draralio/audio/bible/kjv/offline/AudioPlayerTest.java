/*
 * Robolectric test that drives AudioPlayer through its states: each call made outside the states
 * that allow it must throw IllegalStateException, which assertRefused catches. The @Before hook
 * makes ShadowMediaPlayer report every data source as 3000 ms long, so getDuration can be checked
 * against that value once the player is prepared.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Runs the call and fails unless it throws IllegalStateException; any other exception passes
     * through and fails the test.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("call allowed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void statesAllowOnlyTheirCalls() throws Exception {
        AudioPlayer p = new AudioPlayer();
        assertRefused(p::start);
        assertRefused(() -> p.seekTo(10));
        // Before a source is set, the duration reads as 0 instead of throwing.
        assertEquals(0, p.getDuration());
        p.setDataSource("http://127.0.0.1/a.mp3");
        assertEquals(PlayerState.INITIALIZED, p.state);
        assertTrue(p.isStreamingSource());
        // setDataSource declares IOException, so the lambda wraps it; a second source while
        // INITIALIZED must be refused.
        assertRefused(() -> { try { p.setDataSource("b.mp3"); } catch (java.io.IOException e) { throw new AssertionError(e); } });
        assertRefused(p::pause);
        p.prepareAsync();
        assertEquals(PlayerState.PREPARING, p.state);
        assertRefused(p::prepareAsync);
        // prepareAsync completes only when the main looper idles, which moves PREPARING to
        // PREPARED.
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerState.PREPARED, p.state);
        assertEquals(3000, p.getDuration());
        p.start();
        p.pause();
        assertEquals(PlayerState.PAUSED, p.state);
        p.start();
        // A short sleep lets some playing time pass before stop.
        Thread.sleep(5);
        p.stop();
        // A stopped stream has no position left from its playing time.
        assertEquals(0, p.getCurrentPosition());
        assertRefused(p::start);
        p.reset();
        assertEquals(PlayerState.IDLE, p.state);
        p.release();
        assertEquals(PlayerState.RELEASED, p.state);
    }
}
