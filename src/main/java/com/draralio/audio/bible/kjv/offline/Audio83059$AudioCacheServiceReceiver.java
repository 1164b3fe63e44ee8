/*
 * Gives the activity a receiver for cache-service broadcasts whose onReceive does nothing, so each
 * intent it gets is dropped.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83059$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83059 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
