/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the activity it was
 * built with, which registers it in onStart and unregisters it in onStop. Both actions are
 * accepted and ignored, so the activity reference is stored but not read.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class handles broadcast intents from the SetRingtoneService.
public class Audio83057$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83057 activity;

	public Audio83057$SetRingtoneReceiver(Audio83057 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do
		}
		else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do
		}
	}
}
