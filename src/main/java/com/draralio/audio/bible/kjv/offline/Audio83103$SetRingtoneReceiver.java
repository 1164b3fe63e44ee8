/*
 * Tells the ringtone service's success broadcast apart from its error broadcast, but both branches
 * are empty, so neither one has an effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83103$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83103 activity;

    public Audio83103$SetRingtoneReceiver(
	    Audio83103 activity) {
	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET"
		.equals(action)) {
	} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR"
		.equals(action)) {
	}
    }
}
