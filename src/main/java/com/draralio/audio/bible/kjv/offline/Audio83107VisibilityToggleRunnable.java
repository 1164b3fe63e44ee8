/*
 * Blinks the activity's infoView: each run with a non-null view sets its visibility from
 * blinkVisible, then inverts that flag for the next run.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83107VisibilityToggleRunnable implements Runnable {
    final Audio83107 activity;

    Audio83107VisibilityToggleRunnable(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run flips between VISIBLE and INVISIBLE, which keeps the view's layout
        // space.
        if (activity.infoView != null) {
            if (activity.blinkVisible)
                activity.infoView.setVisibility(View.VISIBLE);
            else
                activity.infoView.setVisibility(View.INVISIBLE);
            // Inverted only after use and only when infoView exists; starting from true,
            // successive runs show, hide, then show the view.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
