/*
 * Removes managed dialog 3 from the given Audio83114, then shows a long toast saying track info
 * could not be fetched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	final Audio83114 activity;

	ToastRunnable(Audio83114 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
