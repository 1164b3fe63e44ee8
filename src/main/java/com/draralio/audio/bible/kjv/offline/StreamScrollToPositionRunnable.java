/*
 * Scrolls the given ScrollView to x 0 and Audio83059's infoScrollY, which is read when run rather
 * than when built, so the latest value is used.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class StreamScrollToPositionRunnable implements Runnable {
    final Audio83059 activity;

    final ScrollView scrollView;


    StreamScrollToPositionRunnable(Audio83059 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }


    public void run() {
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
