package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * blinkOn names the visibility to show on this run, then flips. While blinkView is null, nothing
 * changes, blinkOn included.
 */
final class BlinkRunnable3
    implements Runnable
{

    BlinkRunnable3(Audio83053 activity1)
    {
        this.activity = activity1;
    }

    @Override
    public final void run()
    {
        if(activity.blinkView != null) {
            if(this.activity.blinkOn) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkOn = !this.activity.blinkOn;
        }
    }

    final Audio83053 activity;
}
