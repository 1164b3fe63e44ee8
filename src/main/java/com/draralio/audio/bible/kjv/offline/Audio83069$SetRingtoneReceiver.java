/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio83069 and takes no
 * action on either. Audio83069 registers it in onStart for exactly these two actions and
 * unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83069$SetRingtoneReceiver
        extends BroadcastReceiver {

    final Audio83069 activity;

    public Audio83069$SetRingtoneReceiver(Audio83069 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String action = intent.getAction();

        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing
        } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
            // Do nothing
        }
    }
}
