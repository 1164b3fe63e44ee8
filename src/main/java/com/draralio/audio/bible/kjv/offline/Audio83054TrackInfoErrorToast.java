package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports in a long toast that there is no track to get info for.
 */
final class Audio83054TrackInfoErrorToast implements Runnable
{
    final Audio83054 activity;

    Audio83054TrackInfoErrorToast(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
