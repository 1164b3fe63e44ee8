/*
 * Each run toggles the current-time label once, using pendingUpdate as the phase: true shows it
 * and flips to false, while false hides it and flips to true, so blinking needs repeated posting.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio83066 owner;

    BlinkIndicatorRunnable(Audio83066 owner) {
        this.owner = owner;
    }

    public final void run() {
        if (this.owner.currentTimeView != null) {
            if (this.owner.pendingUpdate) {
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.owner.pendingUpdate = !this.owner.pendingUpdate;
        }
    }
}
