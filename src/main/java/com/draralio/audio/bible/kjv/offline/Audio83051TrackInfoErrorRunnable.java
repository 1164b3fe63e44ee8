package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83051TrackInfoErrorRunnable
    implements Runnable
{
    final Audio83051 audio;

    Audio83051TrackInfoErrorRunnable(Audio83051 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        audio.removeDialog(Audio83051.DIALOG_GETTING_TRACK_INFO);
        // Closes dialog 3 and reports the failure in a long toast.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
