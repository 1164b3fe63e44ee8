package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the AudioCacheService; nothing is handled yet.
public class Audio83057$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Not assigned within this class.
	 */
	Audio83057 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
