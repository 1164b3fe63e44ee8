/*
 * Broadcast receiver that the Audio83072 activity registers in onStart and unregisters in onStop;
 * it matches each incoming intent's action against the two SetRingtoneService result strings.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone service's result actions; both are received with no effect.
 */
public class Audio83072$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set once by the activity that registers this receiver.
	 */
	final Audio83072 activity;

	public Audio83072$SetRingtoneReceiver(Audio83072 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Calling equals on the constant means a null action matches neither branch instead of
		// throwing.
		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {

			

		} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {

			
		}

	}
}
