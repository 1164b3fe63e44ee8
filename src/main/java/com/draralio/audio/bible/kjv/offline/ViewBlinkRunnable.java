package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class ViewBlinkRunnable implements Runnable {
    final Audio83094 audioActivity;

    ViewBlinkRunnable(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Each run flips visibility once: the view is shown while stopRequested is true and hidden
     * otherwise, then the flag inverts. Nothing happens without blinkView.
     */
    public final void run() {
        if (audioActivity.blinkView != null) {
            if (audioActivity.stopRequested) {
                audioActivity.blinkView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.blinkView.setVisibility(View.INVISIBLE);
            }
            audioActivity.stopRequested = !audioActivity.stopRequested;
        }
    }
}
