/*
 * Listens for SetRingtoneService's success and error broadcasts for the Audio83051 screen, which
 * registers it in onStart and unregisters it in onStop. Both actions are accepted without changing
 * anything, so a ringtone request gives no feedback once the service has started.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83051$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio83051 activity;
    
    public Audio83051$SetRingtoneReceiver(final Audio83051 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Success is not reported.
        }
        else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action))
        {
            // Errors are not reported.
        }
    } // end onReceive()
} // end class SetRingtoneReceiver
