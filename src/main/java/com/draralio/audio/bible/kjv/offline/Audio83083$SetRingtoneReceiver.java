package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR from SetRingtoneService; both broadcasts are
 * received and ignored.
 */
public class Audio83083$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83083 activity;
	
	public Audio83083$SetRingtoneReceiver(Audio83083 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No action is taken for this broadcast.
		} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
			// No action is taken for this broadcast.
		}
	}

}
