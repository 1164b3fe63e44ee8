/*
 * Listens for the two outcome actions named after SetRingtoneService, a tone being set or an
 * error. Audio83058.onStart registers it and onStop removes it. It matches the action name, but
 * neither action changes any activity state.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83058$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio83058 activity;
    
    public Audio83058$SetRingtoneReceiver(Audio83058 audio_List)
    {
        activity = audio_List;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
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
