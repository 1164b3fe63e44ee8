package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83091VisibilityToggle implements Runnable {
    final Audio83091 audio;

    Audio83091VisibilityToggle(Audio83091 audio) {
        this.audio = audio;
    }

    /**
     * Applies blinkVisible and then flips it: VISIBLE shows the time view, INVISIBLE hides it
     * but keeps its layout space. Does nothing while the view is null.
     */
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
