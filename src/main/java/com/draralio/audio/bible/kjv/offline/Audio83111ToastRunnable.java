/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be fetched; the
 * loading flags are left as they are.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83111ToastRunnable implements Runnable {
	final Audio83111 host;

	Audio83111ToastRunnable(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.removeDialog(3);
		Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
