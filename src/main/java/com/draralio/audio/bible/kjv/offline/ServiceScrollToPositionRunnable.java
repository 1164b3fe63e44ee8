/*
 * Scrolls the given ScrollView to the vertical offset saved in activity.trackInfoScrollY, with x
 * fixed at 0. The offset is read when run executes, not when the runnable is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ServiceScrollToPositionRunnable
    implements Runnable
{

    ServiceScrollToPositionRunnable(Audio83053 activity1, ScrollView scrollview)
    {
        activity = activity1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio83053 activity;
    final ScrollView scrollView;
}
