package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Each run flips the current time label between visible and invisible; repeated runs make
 * it blink.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Audio83110 audio;

    ToggleVisibilityRunnable(final Audio83110 audio) {
        this.audio = audio;
    }

    // Toggle text visibility for blinking effect
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.hasPendingUi) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // With no label, hasPendingUi is left unchanged.
            audio.hasPendingUi = !audio.hasPendingUi;
        }
    }
}
