package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Run by the repeating timer while playback is paused: hides and shows the current time in turn,
 * starting with hidden.
 */
final class Audio83055BlinkRunnable implements Runnable
{
    final Audio83055 activity;
    private boolean visible = false;

    Audio83055BlinkRunnable(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            activity.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
