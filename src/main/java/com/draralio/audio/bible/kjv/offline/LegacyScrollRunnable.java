/*
 * Posted to return Audio83072's track-info scroll view to the saved vertical offset, reading
 * trackInfoScrollY when it runs.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class LegacyScrollRunnable implements Runnable {
    final Audio83072 activity;
    final ScrollView scrollView;

    LegacyScrollRunnable(Audio83072 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
