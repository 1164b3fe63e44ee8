/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be got, leaving
 * trackInfoTask and every info field as they were.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83090TrackInfoErrorRunnable implements Runnable { Audio83090TrackInfoErrorRunnable(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Show metadata error
     */
@Override
public final void run() {
		activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
