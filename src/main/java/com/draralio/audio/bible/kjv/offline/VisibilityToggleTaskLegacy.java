package com.draralio.audio.bible.kjv.offline;

final class VisibilityToggleTaskLegacy
        implements Runnable {
    final Audio83058 activity;

    VisibilityToggleTaskLegacy(Audio83058 audio83058) {
        activity = audio83058;
    }

    /**
     * Each run flips trackInfoDirty, so the time view alternates between VISIBLE (0) and INVISIBLE
     * (4). INVISIBLE keeps the view's layout space.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.trackInfoDirty)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.trackInfoDirty = !activity.trackInfoDirty;
        }
    }
}
