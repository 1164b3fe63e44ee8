/*
 * Runnable that removes dialog 3 from Audio83079 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class StreamTrackInfoErrorToastTask
    implements Runnable
{

    StreamTrackInfoErrorToastTask(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83079 audio;
}
