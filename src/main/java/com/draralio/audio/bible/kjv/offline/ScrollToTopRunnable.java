/*
 * When run, scrolls the ScrollView to the vertical offset saved in the activity's
 * trackInfoScrollY, with a horizontal offset of 0. It reaches the top only when that offset is 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable { ScrollToTopRunnable(Audio83090 activity, ScrollView scrollView) { this.activity = activity; this.scrollView = scrollView; } final Audio83090 activity; final ScrollView scrollView;
	/**
     * Scroll to saved position
     */
@Override
public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
