/*
 * Scrolls the given ScrollView to the activity's scrollOffset, read when run() executes rather
 * than when the runnable is created, so posting it applies the latest value.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83079ScrollToOffsetRunnable implements Runnable {
    private final Audio83079 audio;
    private final ScrollView scrollView;

    Audio83079ScrollToOffsetRunnable(Audio83079 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollOffset);
    }
}
