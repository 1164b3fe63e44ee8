/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio83106; both
 * branches are empty, so neither result changes the screen.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83106$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83106 activity;

	public Audio83106$SetRingtoneReceiver(final Audio83106 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
