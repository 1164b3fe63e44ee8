/*
 * Broadcast receiver tied to the Audio83082 screen; its onReceive does nothing, so any cache
 * broadcast it gets is dropped.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83082$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83082 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
