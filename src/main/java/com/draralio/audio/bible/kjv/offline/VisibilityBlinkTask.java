package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Toggles the current-time view between shown and hidden on each run; pendingDialog holds the
 * phase.
 */
final class VisibilityBlinkTask
    implements Runnable
{

    VisibilityBlinkTask(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            // The flag picks VISIBLE or INVISIBLE and is then inverted so the next run shows the
            // opposite.
            if(audio.pendingDialog)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.pendingDialog = !audio.pendingDialog;
        }
    }

    final Audio83078 audio;
}
