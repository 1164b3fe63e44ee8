/*
 * Scrolls the given ScrollView to x 0 and to the held Audio83067's infoScrollY, reading that field
 * when run executes rather than when the runnable is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

// Anonymous: Runnable for Audio83067
final class Audio83067ScrollRunnable
        implements Runnable {

    final Audio83067 audio;
    final ScrollView view;

    Audio83067ScrollRunnable(
            final Audio83067 activity,
            final ScrollView scrollView) {

        audio = activity;
        view = scrollView;
    }

    @Override
    public final void run() {

        // Restore the scroll position
        view.scrollTo(0, audio.infoScrollY);

    }  // run

}  // Audio83067ScrollRunnable
