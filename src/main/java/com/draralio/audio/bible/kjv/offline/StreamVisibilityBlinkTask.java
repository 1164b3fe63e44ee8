package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Alternates the current-time view between shown and hidden on each run, using pendingDialog as
 * the phase.
 */
final class StreamVisibilityBlinkTask
    implements Runnable
{

    StreamVisibilityBlinkTask(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            // The flag picks VISIBLE or INVISIBLE; inverting it makes the next run do the
            // opposite.
            if(audio.pendingDialog)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.pendingDialog = !audio.pendingDialog;
        }
    }

    final Audio83079 audio;
}
