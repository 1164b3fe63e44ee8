/*
 * When run, scrolls the given ScrollView to x 0 and Audio83092's saved infoScrollY, restoring the
 * info text's vertical position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83092ScrollToPositionRunnable implements Runnable {
    final Audio83092 audio;
    final ScrollView scrollView;

    Audio83092ScrollToPositionRunnable(Audio83092 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
