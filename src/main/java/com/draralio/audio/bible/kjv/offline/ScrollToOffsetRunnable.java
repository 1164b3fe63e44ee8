package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Scrolls to a desired offset.
 */
final class ScrollToOffsetRunnable implements Runnable {
    
    /** The activity to update. */
    final Audio83103 audio;
    
    /** A reference to the scroll view. */
    final ScrollView view;
    
    /**
     * Constructs the ScrollToOffsetRunnable.
     * 
     * @param activity The activity to update
     * @param scrollView The scroll view to scroll
     */
    ScrollToOffsetRunnable(final Audio83103 activity, final ScrollView scrollView) {
        this.audio = activity;
        this.view = scrollView;
    }

    /**
     * Scrolls to the specified offset.
     */
    @Override
    public void run() {
        // trackInfoScrollY is read when this runs, not when it is built, so a later post uses the
        // latest offset. x stays at 0.
        this.view.scrollTo(0, audio.trackInfoScrollY);        
    }
}
