package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
    final Audio83057 activity;

    VisibilityToggleTask(Audio83057 audio83057) {
        activity = audio83057;
    }

    /**
     * Each run flips trackInfoDirty, so the time view alternates between VISIBLE and INVISIBLE.
     * INVISIBLE keeps the view's layout space.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.trackInfoDirty)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.trackInfoDirty = !activity.trackInfoDirty;
        }
    }
}
