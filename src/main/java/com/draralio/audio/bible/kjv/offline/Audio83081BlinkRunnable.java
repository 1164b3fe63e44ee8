/*
 * Makes the current-time view blink by alternating its visibility on each run, using
 * autoPlayOnStart as the alternating flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83081BlinkRunnable implements Runnable {
    final Audio83081 activity;

    Audio83081BlinkRunnable(Audio83081 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.autoPlayOnStart) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Example: a true flag shows the view and is set to false, so the next run hides it;
            // nothing happens while the view is null.
            boolean toggled = !this.activity.autoPlayOnStart;
            this.activity.autoPlayOnStart = toggled;
        }
    }
}
