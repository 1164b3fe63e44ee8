package com.draralio.audio.bible.kjv.offline;

/**
 * Each run flips the time label between visible (0) and invisible (4) and toggles restoring.
 */
final class Audio83072BlinkRunnable implements Runnable {
    final Audio83072 activity;

    Audio83072BlinkRunnable(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean visible = false;
        if (activity.currentTimeView != null) {
            if (activity.restoring) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            if (!activity.restoring) {
                visible = true;
            }
            activity.restoring = visible;
        }
    }
}
