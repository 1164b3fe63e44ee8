/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the audio list activity,
 * which passes itself to the constructor, registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83081$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83081 activity;

    public Audio83081$SetRingtoneReceiver(Audio83081 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action);
        }
    }
}
