/*
 * Runnable that removes dialog 3 and shows a long toast built from the unable_to_get_track_info
 * string resource.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class StreamTrackInfoErrorToast implements Runnable {
    final Audio83062 activity;

    StreamTrackInfoErrorToast(Audio83062 localAudioPlayer) {
	activity = localAudioPlayer;
    }

    @Override
    public final void run() {
	activity.removeDialog(3);
	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
