/*
 * Toggles the Audio83087 current-time view between visible and invisible on each run. The shared
 * blinkVisible flag picks the state for this run and is then flipped.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

class Audio83087BlinkRunnable
implements Runnable {
    final Audio83087 audio;
    
    Audio83087BlinkRunnable(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void run() {
        // With no time view, nothing happens and the flag is not flipped either.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
