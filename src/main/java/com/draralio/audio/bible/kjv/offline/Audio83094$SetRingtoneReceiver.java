/*
 * Receiver registered by the activity in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; both branches of onReceive take no action.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83094$SetRingtoneReceiver extends BroadcastReceiver

{
	/**
	 * The activity passed to the constructor.
	 */
	final Audio83094 activity;
	
	
	public Audio83094$SetRingtoneReceiver(Audio83094 act)
	{
		super();
		
		activity = act;
	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if( "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action) )
		{
		}
		else if( "com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action) )
		{
		}
	}
}
