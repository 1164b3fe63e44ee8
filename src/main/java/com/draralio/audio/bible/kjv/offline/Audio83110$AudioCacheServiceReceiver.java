/*
 * Broadcast receiver that keeps a reference to the activity in owner but takes no action on any
 * broadcast it receives.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83110$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83110 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // onReceive takes no action on any broadcast.
    }
    
}
