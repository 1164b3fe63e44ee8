/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started,
 * but takes no action on either and doesn't read its activity reference.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83102$SetRingtoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither broadcast needs handling here
		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET" //$NON-NLS-1$
				.equals(action)) {
		} else {
			"com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR" //$NON-NLS-1$
					.equals(action);
		}
	}

	final Audio83102 activity;

	public Audio83102$SetRingtoneReceiver(Audio83102 activity) {
		super();
		this.activity = activity;
	}
}
