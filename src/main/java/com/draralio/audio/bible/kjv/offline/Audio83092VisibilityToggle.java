package com.draralio.audio.bible.kjv.offline;

final class Audio83092VisibilityToggle implements Runnable {
    final Audio83092 audio;

    Audio83092VisibilityToggle(Audio83092 audio) {
        this.audio = audio;
    }

    /**
     * Applies isPaused and then inverts it: 0 shows the time view, 4 hides it but keeps its space.
     * Does nothing while the view is null.
     */
    public final void run() {
        boolean z = false;
        if (this.audio.currentTimeView != null) {
            if (this.audio.isPaused) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            Audio83092 audio83092 = this.audio;
            if (!this.audio.isPaused) {
                z = true;
            }
            audio83092.isPaused = z;
        }
    }
}
