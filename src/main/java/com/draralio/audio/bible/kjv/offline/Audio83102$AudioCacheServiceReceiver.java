/*
 * A broadcast receiver that ignores every broadcast it gets; it holds a package-visible reference
 * to the Audio83102 screen.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83102$AudioCacheServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}

	Audio83102 activity;
}
