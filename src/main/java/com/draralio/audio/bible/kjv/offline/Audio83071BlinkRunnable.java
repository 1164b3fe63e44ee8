/*
 * Blinks the activity's current-time text: each run shows or hides the view according to
 * playbackStarted and then flips that flag, so repeated runs alternate between visible and
 * invisible.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83071BlinkRunnable implements Runnable {
    final Audio83071     activity;

    Audio83071BlinkRunnable( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if ( activity.currentTimeView != null ) {
            if ( activity.playbackStarted )
                activity.currentTimeView.setVisibility( View.VISIBLE );
            else
                activity.currentTimeView.setVisibility( View.INVISIBLE );
            activity.playbackStarted = !activity.playbackStarted;
        }
    }
}
