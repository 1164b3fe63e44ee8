package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	TrackInfoErrorNotifier(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void run() {
		// Dialog 3 is removed so it does not stay open behind the long error toast.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
