package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class VisibilityToggleTaskLegacy
        implements Runnable {
    final Audio83058 activity;

    VisibilityToggleTaskLegacy(Audio83058 audio83058) {
        activity = audio83058;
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
