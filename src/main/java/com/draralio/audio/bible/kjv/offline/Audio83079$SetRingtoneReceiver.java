/*
 * Handles the result broadcasts that SetRingtoneService sends after setAsRingtone starts it, while
 * Audio83079 registers one instance in onStart and unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches the two SetRingtoneService results registered in onStart. Neither action changes the
 * activity.
 */
public class Audio83079$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83079 activity;
	
	public Audio83079$SetRingtoneReceiver(final Audio83079 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches neither branch, because equals is called on the constant strings.
		final String action = intent.getAction();

		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
