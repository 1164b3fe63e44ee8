package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToPositionRunnable14 implements Runnable { ScrollToPositionRunnable14(Audio83089 i, ScrollView j) { activity = i; scrollView = j; } final Audio83089 activity; final ScrollView scrollView;
/**
     * Scroll to saved position
     */
    @Override
    public final void run() {
        // Only the saved vertical offset is restored; the horizontal offset is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
}
}
