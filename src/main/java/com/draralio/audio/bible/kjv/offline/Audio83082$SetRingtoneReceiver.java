/*
 * Receives the ringtone service's success and error broadcasts for the Audio83082 screen; both are
 * matched by action and neither changes anything.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83082$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83082 activity;

	public Audio83082$SetRingtoneReceiver(Audio83082 activity) {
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
