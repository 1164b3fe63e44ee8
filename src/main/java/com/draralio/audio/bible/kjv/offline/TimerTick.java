/*
 * Runs the timer's callback, then reposts itself through the timer's handler after intervalMs,
 * which is read afresh on every tick.
 */
package com.draralio.audio.bible.kjv.offline;

final class TimerTick implements Runnable {
    final RepeatingTimer timer;

    TimerTick(RepeatingTimer ticky) {
        timer = ticky;
    }

    @Override
    public final void run() {
        if (timer.callback != null) {
            timer.callback.run();
            timer.handler.postDelayed(timer.ticker, timer.intervalMs);
        }
    }
}
