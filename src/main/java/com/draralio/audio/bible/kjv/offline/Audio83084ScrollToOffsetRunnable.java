/*
 * Scrolls the given view back to the owner's trackInfoScrollY with x fixed at 0; the offset is
 * read when run executes, not when the runnable is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/** Scrolls the view to the saved track info offset. */
final class Audio83084ScrollToOffsetRunnable implements Runnable {
    Audio83084ScrollToOffsetRunnable(final Audio83084 activity, final ScrollView view) {
        owner = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    private final Audio83084 owner;
    private final ScrollView scrollView;
}
