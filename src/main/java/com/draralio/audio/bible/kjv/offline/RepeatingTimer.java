/*
 * Runs a callback every intervalMs, 500 ms by default, on the thread that built it, through a
 * Handler and a TimerTick that reposts itself. start posts the first tick and stop removes the
 * pending one.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.Handler;

public final class RepeatingTimer {

    Runnable ticker;
    Handler handler;
    Runnable callback;
    int intervalMs = 500; 

    public RepeatingTimer(Runnable callback) {
        if (callback != null) {
            this.callback = callback;
            this.ticker = new TimerTick(this);
        }
        // new Handler() binds to the current thread's Looper, which must exist.
        this.handler = new Handler();
    }

    private boolean running;

    public final void start() {
        // The running flag stops a second start from posting a second chain of ticks.
        if (!running) {
            handler.postDelayed(ticker, intervalMs);
            running = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(ticker);
        running = false;
    }
}
