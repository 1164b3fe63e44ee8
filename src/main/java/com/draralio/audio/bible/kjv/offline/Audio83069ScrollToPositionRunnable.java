/*
 * Scrolls the given scroll view to the activity's saved trackInfoScrollY with x fixed at zero, so
 * the track-info text returns to its stored vertical position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83069ScrollToPositionRunnable implements Runnable {
    final Audio83069     activity;
    final ScrollView      scrollView;

    Audio83069ScrollToPositionRunnable( Audio83069 activity, ScrollView scrollView ) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
