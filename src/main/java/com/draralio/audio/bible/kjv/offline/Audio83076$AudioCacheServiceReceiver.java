package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from AudioCacheService; they need no handling here.
 */
public class Audio83076$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83076 activity;

	/**
	 * Does nothing with any broadcast it receives.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
