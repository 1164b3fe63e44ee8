package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83090ToggleVisibilityRunnable implements Runnable { Audio83090ToggleVisibilityRunnable(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Toggle blinking view visibility
     */
@Override
public final void run() {

        if (activity.blinkingView != null) {
            // Shows the view when blinkVisible is true and hides it otherwise, then flips the
            // flag for the next run.
            if (activity.blinkVisible) {
                activity.blinkingView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkingView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
}
}
