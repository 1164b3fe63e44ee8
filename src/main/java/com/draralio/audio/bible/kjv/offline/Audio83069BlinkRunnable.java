package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/** Blinks the current time while paused: each run shows or hides it and flips the flag. */
final class Audio83069BlinkRunnable implements Runnable {
    final Audio83069 activity;

    Audio83069BlinkRunnable(Audio83069 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.pendingAction ? View.VISIBLE : View.INVISIBLE);
            activity.pendingAction = !activity.pendingAction;
        }
    }
}
