/*
 * Scrolls the given scroll view to the activity's stored trackInfoScrollY, read when run, with the
 * horizontal position held at 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83078ScrollToPositionTask
    implements Runnable
{

    Audio83078ScrollToPositionTask(Audio83078 activity, ScrollView view)
    {
        audio = activity;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio83078 audio;
    final ScrollView scrollView;
}
