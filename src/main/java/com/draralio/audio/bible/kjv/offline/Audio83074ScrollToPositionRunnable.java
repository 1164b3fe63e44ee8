/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY, with the horizontal
 * offset held at 0, to restore the track-info scroll position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83074ScrollToPositionRunnable implements Runnable {
    final Audio83074 activity;
    final ScrollView view;

    Audio83074ScrollToPositionRunnable(Audio83074 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
