package com.draralio.audio.bible.kjv.offline;

final class Audio83107VisibilityToggleRunnable implements Runnable {
    final Audio83107 activity;

    Audio83107VisibilityToggleRunnable(Audio83107 audio83107) {
        activity = audio83107;
    }

    @Override
    public final void run() {
        // Each run flips between VISIBLE (0) and INVISIBLE (4), which keeps the view's layout
        // space.
        if (activity.infoView != null) {
            if (activity.blinkVisible)
                activity.infoView.setVisibility(0);
            else
                activity.infoView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
