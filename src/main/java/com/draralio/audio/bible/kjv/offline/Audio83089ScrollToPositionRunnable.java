/*
 * Scrolls the given view to the activity's trackInfoScrollY when run; the callbacks reset that
 * value to 0 before showing the dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83089ScrollToPositionRunnable implements Runnable { Audio83089ScrollToPositionRunnable(Audio83089 activity, ScrollView scrollView) { this.activity = activity; this.scrollView = scrollView; } final Audio83089 activity; final ScrollView scrollView;
/**
     * Scroll to saved position
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
}
}
