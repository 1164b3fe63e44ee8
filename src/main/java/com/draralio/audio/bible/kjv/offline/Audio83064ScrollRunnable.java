/*
 * Scrolls the given ScrollView to the activity's saved vertical position. scrollPosition is read
 * when the runnable runs, not when it is built, and the horizontal offset is always 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83064ScrollRunnable implements Runnable {
    final Audio83064 activity;
    final ScrollView scrollView;

    Audio83064ScrollRunnable(Audio83064 audio83064, ScrollView scrollView) {
        this.activity = audio83064;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }
}
