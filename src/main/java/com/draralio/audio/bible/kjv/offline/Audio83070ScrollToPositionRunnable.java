/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY, with horizontal offset
 * 0, when the runnable is run.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83070ScrollToPositionRunnable implements Runnable {
    final Audio83070     activity;
    final ScrollView      scrollView;

    Audio83070ScrollToPositionRunnable( Audio83070 activity, ScrollView scrollView ) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
