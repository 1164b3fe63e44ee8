package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Custom broadcast receiver for receiving messages from asynchronous services to Activities.
 */
public class Audio83055$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Holds the owning activity; with no constructor here it stays null until assigned.
	 */
	Audio83055 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
