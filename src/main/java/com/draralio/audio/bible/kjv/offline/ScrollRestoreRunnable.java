/*
 * Scrolls a ScrollView back to the vertical offset saved in the activity, with horizontal position
 * fixed at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio83081 activity;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio83081 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The offset is read when the runnable runs, not when it is built.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
