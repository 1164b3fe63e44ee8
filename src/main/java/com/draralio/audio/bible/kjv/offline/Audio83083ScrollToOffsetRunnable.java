/*
 * Scrolls a scroll view to x 0 and the owner's trackInfoScrollY, reading that field when run
 * rather than when built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/** Scrolls the view to the saved track info offset. */
final class Audio83083ScrollToOffsetRunnable implements Runnable {
    Audio83083ScrollToOffsetRunnable(final Audio83083 activity, final ScrollView view) {
        owner = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    private final Audio83083 owner;
    private final ScrollView scrollView;
}
