/*
 * Serves the failure path of a track-info lookup. Unlike the success paths, it writes none of the
 * activity's trackInfo fields, so no track-info dialog is opened.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports failure in a long toast.
 */
final class ServiceTrackInfoErrorRunnable
    implements Runnable
{

    ServiceTrackInfoErrorRunnable(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio83053.GETTING_TRACK_INFO_DIALOG);
        Toast.makeText(activity, com.draralio.audio.bible.kjv.offline.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83053 activity;
}
