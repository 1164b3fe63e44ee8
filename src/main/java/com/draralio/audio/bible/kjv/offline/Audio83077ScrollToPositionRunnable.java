/*
 * Restores the scroll view to the saved vertical offset trackInfoScrollY, always at horizontal
 * offset 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83077ScrollToPositionRunnable implements Runnable {
    final Audio83077 activity;
    final ScrollView scrollView;

    Audio83077ScrollToPositionRunnable(Audio83077 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
