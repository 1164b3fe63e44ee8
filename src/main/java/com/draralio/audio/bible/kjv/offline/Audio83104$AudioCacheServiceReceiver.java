/*
 * Broadcast receiver holding an Audio83104 reference whose onReceive ignores every broadcast it is
 * given.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83104$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83104 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
