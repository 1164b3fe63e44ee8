/*
 * Scrolls the given view to the owner's trackInfoScrollY with x at 0, reading the offset when run
 * executes rather than when posted.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83085ScrollRunnable implements Runnable {
    private final Audio83085 audio;
    private final ScrollView view;

    Audio83085ScrollRunnable(final Audio83085 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
