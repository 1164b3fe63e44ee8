package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Scrolls the given view vertically to the activity's trackInfoScrollY. The value is read when the
 * runnable runs, not when it is built.
 */
class Audio83087ScrollToPositionRunnable
implements Runnable {
    final Audio83087 audio;
    final ScrollView scrollView;
    
    Audio83087ScrollToPositionRunnable(Audio83087 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
