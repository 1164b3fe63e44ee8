/*
 * Scrolls the given scroll view to x = 0 and the activity's trackInfoScrollY, reading the offset
 * when run, not when constructed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83098ScrollRunnable implements Runnable {

    final Audio83098 activity;
    final ScrollView scrollView;

    Audio83098ScrollRunnable(Audio83098 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
