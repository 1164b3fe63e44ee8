/*
 * When posted, scrolls the track-info ScrollView to the activity's saved vertical offset
 * trackInfoScrollY, with the horizontal position at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83061ScrollToPositionRunnable implements Runnable {
    final Audio83061 activity;
    final ScrollView scrollView;

    Audio83061ScrollToPositionRunnable(Audio83061 audio83061, ScrollView sv) {
        activity = audio83061;
        scrollView = sv;
    }

    @Override
    public void run() {
	scrollView.scrollTo(0, activity.trackInfoScrollY);	
    }
}
