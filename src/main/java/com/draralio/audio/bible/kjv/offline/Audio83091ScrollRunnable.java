/*
 * Scrolls the given ScrollView to the left edge at the saved vertical offset infoScrollY. The
 * offset is read when the runnable runs, not when it is posted.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83091ScrollRunnable implements Runnable {
    final Audio83091 audio;
    final ScrollView scrollView;

    Audio83091ScrollRunnable(Audio83091 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.audio.infoScrollY);
    }
}
