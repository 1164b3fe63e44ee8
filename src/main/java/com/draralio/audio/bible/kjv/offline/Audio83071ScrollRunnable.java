/*
 * Moves the given scroll view to x zero and to the activity's trackInfoScrollY, which restores a
 * saved vertical scroll position when it runs.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83071ScrollRunnable implements Runnable {
    final Audio83071     activity;
    final ScrollView      scrollView;

    Audio83071ScrollRunnable( Audio83071 activity, ScrollView scrollView ) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
