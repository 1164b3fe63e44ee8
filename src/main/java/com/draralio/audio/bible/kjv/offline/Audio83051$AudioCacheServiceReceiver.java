package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; it ignores every intent it gets.
 */
public class Audio83051$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83051 activity;
    
    @Override
    public void onReceive(final Context context,
            final Intent intent)
    {
        // Cache broadcasts need no handling in this list.
    } // end onReceive()
} // end class AudioCacheServiceReceiver
