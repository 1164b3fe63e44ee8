/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable
    implements Runnable
{

    ShowTrackInfoErrorRunnable(Audio83063 activity)
    {
        owner = activity;
    }

    public final void run()
    {
        owner.removeDialog(Audio83063.DIALOG_PROGRESS);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83063 owner;
}
