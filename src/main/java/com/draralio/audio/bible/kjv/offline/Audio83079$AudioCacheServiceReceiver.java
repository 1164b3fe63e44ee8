package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to one Audio83079 instance through its activity field.
 */
public class Audio83079$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83079 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
