/*
 * Broadcast receiver that keeps a reference to the activity; its onReceive ignores every intent it
 * is given.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83094$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83094 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
