/*
 * Runnable that scrolls the view to owner.trackInfoScrollY as it stands at run time, keeping the
 * horizontal position at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToSavedOffset
    implements Runnable
{

    ScrollToSavedOffset(Audio83063 activity, ScrollView view)
    {
        owner = activity;
        scrollView = view;
    }

    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio83063 owner;
}
