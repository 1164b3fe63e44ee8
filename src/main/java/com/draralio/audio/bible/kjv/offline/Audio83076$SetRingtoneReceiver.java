/*
 * Keeps a reference to the activity and compares each action with the set-ringtone success and
 * error names; Audio83076 registers it for exactly those two actions in onStart and unregisters it
 * in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService; neither result is acted upon.
 */
public class Audio83076$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83076 activity;
	
	public Audio83076$SetRingtoneReceiver(Audio83076 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
