/*
 * Receiver tied to an Audio83075 reference that onReceive never reads.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose onReceive ignores every intent.
 */
public class Audio83075$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * No constructor here sets this field, so it stays null until assigned.
	 */
	Audio83075 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
