package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Alternates the current-time view between shown and hidden on each run, using pendingDialog as
 * the phase.
 */
final class StreamVisibilityBlinkTask
    implements Runnable
{

    StreamVisibilityBlinkTask(Audio83079 audio83079)
    {
        audio = audio83079;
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
            Audio83079 audio83079 = audio;
            boolean toggled;
            if(!audio.pendingDialog)
                toggled = true;
            else
                toggled = false;
            audio83079.pendingDialog = toggled;
        }
    }

    final Audio83079 audio;
}
