/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83052ScrollToPositionRunnable
    implements Runnable
{

    Audio83052ScrollToPositionRunnable(Audio83052 activity1, ScrollView scrollview)
    {
        activity = activity1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio83052 activity;
    final ScrollView scrollView;
}
