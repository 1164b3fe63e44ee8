package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83092VisibilityToggle implements Runnable {
    final Audio83092 audio;

    Audio83092VisibilityToggle(Audio83092 audio) {
        this.audio = audio;
    }

    /**
     * Applies isPaused and then inverts it: VISIBLE shows the time view, INVISIBLE hides it but
     * keeps its space. Does nothing while the view is null.
     */
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.isPaused) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.isPaused = !this.audio.isPaused;
        }
    }
}
