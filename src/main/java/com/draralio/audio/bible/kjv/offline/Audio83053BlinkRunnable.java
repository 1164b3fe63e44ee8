/*
 * Blinks the Audio83053 current-time view. Each run shows it if dialogShown is true and hides it
 * otherwise, then flips dialogShown, so successive runs alternate. Nothing happens while the view
 * is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83053BlinkRunnable
    implements Runnable
{

    Audio83053BlinkRunnable(Audio83053 activity1)
    {
        this.activity = activity1;
    }

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null) {
            if(this.activity.dialogShown) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.dialogShown = !this.activity.dialogShown;
        }
    }

    final Audio83053 activity;
}
