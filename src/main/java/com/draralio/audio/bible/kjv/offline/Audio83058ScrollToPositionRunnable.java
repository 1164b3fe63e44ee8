/*
 * Scrolls the given view to the activity's saved vertical offset, reading infoScrollY when run
 * rather than when constructed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83058ScrollToPositionRunnable implements Runnable {
    final Audio83058 activity;

    final ScrollView scrollView;


    Audio83058ScrollToPositionRunnable(Audio83058 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }


    @Override
    public void run() {
        // Horizontal position is fixed at 0; only the vertical offset is restored.
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
