package com.draralio.audio.bible.kjv.offline;

final class VisibilityToggleTask implements Runnable {
    final Audio83057 activity;

    VisibilityToggleTask(Audio83057 audio83057) {
        activity = audio83057;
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
