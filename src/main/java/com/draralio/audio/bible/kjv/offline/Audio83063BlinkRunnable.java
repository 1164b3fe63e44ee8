package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83063BlinkRunnable
    implements Runnable
{

    Audio83063BlinkRunnable(Audio83063 activity)
    {
        owner = activity;
    }

    /**
     * Each run applies the current flag and then inverts it, so repeated runs alternate visible
     * and invisible. INVISIBLE keeps the view's layout space.
     */
    public final void run()
    {
        if (owner.timeCurrentView != null)
        {
            if (owner.unusedFlag)
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            else
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            owner.unusedFlag = !owner.unusedFlag;
        }
    }

    final Audio83063 owner;
}
