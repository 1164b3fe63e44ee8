package com.draralio.audio.bible.kjv.offline;

final class Audio83063BlinkRunnable
    implements Runnable
{

    Audio83063BlinkRunnable(Audio83063 activity)
    {
        owner = activity;
    }

    /**
     * Each run applies the current flag and then inverts it, so repeated runs alternate visible
     * and invisible. Invisible (4) keeps the view's layout space.
     */
    public final void run()
    {
        boolean visible = false;
        if (owner.timeCurrentView != null)
        {
            if (owner.unusedFlag)
                owner.timeCurrentView.setVisibility(0);
            else
                owner.timeCurrentView.setVisibility(4);
            Audio83063 activity = owner;
            if (!owner.unusedFlag)
                visible = true;
            activity.unusedFlag = visible;
        }
    }

    final Audio83063 owner;
}
