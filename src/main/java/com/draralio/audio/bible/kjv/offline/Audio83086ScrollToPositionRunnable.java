/*
 * When run, scrolls the given view to x 0 and the activity's trackInfoScrollY, reading that offset
 * at run time rather than at construction.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

class Audio83086ScrollToPositionRunnable
implements Runnable {
    final Audio83086 audio;
    final ScrollView scrollView;
    
    Audio83086ScrollToPositionRunnable(Audio83086 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
