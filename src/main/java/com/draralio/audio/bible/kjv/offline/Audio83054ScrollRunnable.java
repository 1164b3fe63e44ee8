/*
 * Puts the track-info ScrollView back at trackInfoScrollY, which each metadata callback resets to
 * 0 before the dialog opens, so new info starts at the top.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the track-info dialog's saved vertical scroll offset.
 */
final class Audio83054ScrollRunnable implements Runnable
{
    final Audio83054 activity;
    final ScrollView scrollView;

    Audio83054ScrollRunnable(Audio83054 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
