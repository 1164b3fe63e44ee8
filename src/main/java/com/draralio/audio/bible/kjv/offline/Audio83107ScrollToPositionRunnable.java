/*
 * Scrolls the given ScrollView to x 0 and to the activity's scrollY, which is read when the
 * runnable runs rather than when it is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83107ScrollToPositionRunnable implements Runnable {
    final Audio83107 activity;
    final ScrollView view;

    Audio83107ScrollToPositionRunnable(Audio83107 activity, ScrollView scrollView) {
        this.activity = activity;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.scrollY);
    }
}
