package com.draralio.audio.bible.kjv.offline;

final class Audio83090ToggleVisibilityRunnable implements Runnable { Audio83090ToggleVisibilityRunnable(Audio83090 i) { activity = i; } final Audio83090 activity;
/**
     * Toggle blinking view visibility
     */
@Override
public final void run() {

        if (activity.blinkingView != null) {
            // Shows the view when blinkVisible is true (0 is VISIBLE, 4 INVISIBLE), then flips the
            // flag for the next run.
            if (activity.blinkVisible) {
                activity.blinkingView.setVisibility(0);
            } else {
                activity.blinkingView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
}
}
