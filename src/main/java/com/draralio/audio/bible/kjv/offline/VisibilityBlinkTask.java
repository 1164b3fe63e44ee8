package com.draralio.audio.bible.kjv.offline;

/**
 * Toggles the current-time view between shown and hidden on each run; pendingDialog holds the
 * phase.
 */
final class VisibilityBlinkTask
    implements Runnable
{

    VisibilityBlinkTask(Audio83078 audio83078)
    {
        audio = audio83078;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            // 0 is VISIBLE and 4 is INVISIBLE; the flag is then inverted so the next run shows the
            // opposite.
            if(audio.pendingDialog)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            Audio83078 audio83078 = audio;
            boolean toggled;
            if(!audio.pendingDialog)
                toggled = true;
            else
                toggled = false;
            audio83078.pendingDialog = toggled;
        }
    }

    final Audio83078 audio;
}
