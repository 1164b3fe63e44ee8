package com.draralio.audio.bible.kjv.offline;

/**
 * Each run flips the current time label between visible (0) and invisible (4); repeated runs make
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
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            // With no label, hasPendingUi is left unchanged.
            audio.hasPendingUi = !audio.hasPendingUi;
        }
    }
}
