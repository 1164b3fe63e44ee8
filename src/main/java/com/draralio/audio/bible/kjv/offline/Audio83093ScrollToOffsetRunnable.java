/*
 * When run, scrolls the given ScrollView to x 0 and Audio83093's saved infoScrollY, restoring the
 * info text's vertical position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83093ScrollToOffsetRunnable implements Runnable {
    final Audio83093 audio;
    final ScrollView scrollView;

    Audio83093ScrollToOffsetRunnable(Audio83093 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
