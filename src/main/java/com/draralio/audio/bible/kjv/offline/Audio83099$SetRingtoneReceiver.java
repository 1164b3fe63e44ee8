/*
 * Receiver that Audio83099 creates with itself as parent, registers in onStart for
 * SetRingtoneService's RINGTONE_SET and ERROR actions and unregisters in onStop; onReceive
 * compares each constant to the action, so a null action matches neither branch.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83099$SetRingtoneReceiver extends BroadcastReceiver 
{
    final Audio83099 activity;
    
    public Audio83099$SetRingtoneReceiver(Audio83099 parentActivity)
    {
    	activity = parentActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
