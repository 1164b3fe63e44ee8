/*
 * Broadcast receiver that keeps an Audio83078 reference in its activity field; its onReceive makes
 * no change for any intent.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83078$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83078 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
