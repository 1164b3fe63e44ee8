/*
 * Receives the ringtone service's success and error broadcasts for Audio83055; both actions are
 * matched, and neither branch changes anything in the activity.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83055$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83055 activity;

    public Audio83055$SetRingtoneReceiver(Audio83055 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
