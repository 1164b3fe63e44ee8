package com.draralio.audio.bible.kjv.offline;

final class BlinkRunnable4
    implements Runnable
{

    BlinkRunnable4(Audio83063 activity)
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
        if (owner.blinkView != null)
        {
            if (owner.blinkVisible)
                owner.blinkView.setVisibility(0);
            else
                owner.blinkView.setVisibility(4);
            Audio83063 activity = owner;
            if (!owner.blinkVisible)
                visible = true;
            activity.blinkVisible = visible;
        }
    }

    final Audio83063 owner;
}
