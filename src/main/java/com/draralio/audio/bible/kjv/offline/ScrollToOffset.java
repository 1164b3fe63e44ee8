/*
 * Runnable that scrolls the given view to the owner's savedScrollY, read when run rather than when
 * constructed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToOffset implements Runnable
{
    final Audio83062 owner;
    final ScrollView scrollView;
    
    ScrollToOffset(Audio83062 activity, ScrollView view)
    {
        owner = activity;
        scrollView = view;
    }

    public final void run()
    {
        scrollView.scrollTo(0, owner.savedScrollY);
    }
}
