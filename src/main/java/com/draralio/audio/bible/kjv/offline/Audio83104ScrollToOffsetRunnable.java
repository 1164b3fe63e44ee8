/*
 * Scrolls the given view back to the activity's trackInfoScrollY, keeping the horizontal offset at
 * 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83104ScrollToOffsetRunnable implements Runnable {
    
    final Audio83104 audio;
    
    final ScrollView view;
    
    Audio83104ScrollToOffsetRunnable(final Audio83104 activity, final ScrollView scrollView) {
        this.audio = activity;
        this.view = scrollView;
    }

    @Override
    public void run() {
        // The offset is read when the runnable runs, not when it is built.
        this.view.scrollTo(0, audio.trackInfoScrollY);        
    }
}
