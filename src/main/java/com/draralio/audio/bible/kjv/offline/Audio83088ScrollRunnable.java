/*
 * Scrolls the given track info ScrollView to the activity's saved vertical offset, with the
 * horizontal offset kept at 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/** Scrolls the track info view to the saved position. */
final class Audio83088ScrollRunnable implements Runnable {

    final Audio83088 audio;
    final ScrollView scrollView;

    Audio83088ScrollRunnable(Audio83088 activity, ScrollView scroll) {
        this.audio = activity;
        this.scrollView = scroll;
    }

    @Override
    public void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so a later change
        // to it is honoured.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
