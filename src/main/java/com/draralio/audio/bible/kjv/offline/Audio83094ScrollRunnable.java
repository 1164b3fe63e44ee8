/*
 * Runnable that scrolls the given ScrollView to the activity's stored trackInfoScrollY when it
 * runs on the UI thread.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/** Restores the saved scroll position of Audio83094's track info dialog. */
final class Audio83094ScrollRunnable implements Runnable {
    final Audio83094 audioActivity;
    final ScrollView scrollView;

    Audio83094ScrollRunnable(Audio83094 audioActivity, ScrollView scrollView) {
        this.audioActivity = audioActivity;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The offset is read at run time, not when the runnable is built. The x position is always
        // 0.
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
