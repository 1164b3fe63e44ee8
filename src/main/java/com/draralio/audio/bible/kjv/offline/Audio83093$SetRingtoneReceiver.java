/*
 * Handles the two ringtone result broadcasts, success and error, for the Audio83093 screen, which
 * registers this receiver in onStart and unregisters it in onStop. Neither branch changes the
 * screen or the activity it holds.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83093$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83093 activity;

    public Audio83093$SetRingtoneReceiver(Audio83093 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // The ringtone result is not shown.
        } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown.
        }
    }
}
