package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an Audio83083, but onReceive takes no action on any broadcast.
 */
public class Audio83083$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83083 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
