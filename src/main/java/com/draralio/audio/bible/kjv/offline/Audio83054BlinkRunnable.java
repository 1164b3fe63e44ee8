package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Run by the repeating timer while playback is paused: hides and shows the current time in turn,
 * starting with hidden.
 */
final class Audio83054BlinkRunnable implements Runnable
{
    final Audio83054 activity;
    private boolean visible = false;

    Audio83054BlinkRunnable(Audio83054 activity)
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
