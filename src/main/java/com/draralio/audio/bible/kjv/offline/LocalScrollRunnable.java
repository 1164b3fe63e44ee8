/*
 * Posted runnable that moves a track info ScrollView back to the vertical offset saved on the
 * Audio83109 host.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class LocalScrollRunnable implements Runnable {
    final Audio83109 audio;
    final ScrollView scrollView;

    LocalScrollRunnable(final Audio83109 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    // Restore saved scroll position
    @Override
    public final void run() {
        // X stays at 0; the track info callback and runnable reset trackInfoScrollY to 0, so a
        // newly opened dialog starts at the top.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
