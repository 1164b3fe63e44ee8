/*
 * Receives the ringtone service's result broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop. Both the success and the error action are matched, but
 * neither branch changes anything.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for ringtone service notifications
public class Audio83110$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio83110 owner;
    
    public Audio83110$SetRingtoneReceiver(Audio83110 owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // The ringtone was set
        }
        else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action))
        {
            // The ringtone service reported an error
        }
    }
    
}
