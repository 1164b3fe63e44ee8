/*
 * Receives broadcasts on behalf of the activity, but its onReceive ignores every intent it is
 * given.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83105$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83105 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
