/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts for one Audio83098 screen,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83098$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The owning screen, set once in the constructor.
     */
    final Audio83098 activity;

    public Audio83098$SetRingtoneReceiver(Audio83098 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results are received but not acted upon.
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
