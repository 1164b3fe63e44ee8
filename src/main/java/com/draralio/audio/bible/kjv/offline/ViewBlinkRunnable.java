package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class ViewBlinkRunnable implements Runnable {
    final Audio83094 audioActivity;

    ViewBlinkRunnable(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Each run flips visibility once: the view is shown while stopRequested is true and hidden
     * otherwise, then the flag inverts. Nothing happens without timeCurrentView.
     */
    public final void run() {
        if (audioActivity.timeCurrentView != null) {
            if (audioActivity.stopRequested) {
                audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audioActivity.stopRequested = !audioActivity.stopRequested;
        }
    }
}
