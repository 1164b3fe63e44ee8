package com.draralio.audio.bible.kjv.offline;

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
            // 0 is VISIBLE and 4 is INVISIBLE; inverting the flag makes the next run do the
            // opposite.
            if(audio.pendingDialog)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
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
