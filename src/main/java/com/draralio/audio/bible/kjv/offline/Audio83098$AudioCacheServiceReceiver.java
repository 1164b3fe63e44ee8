/*
 * Accepts cache service broadcasts and ignores every one; the activity field has no constructor
 * assignment and is not read here.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83098$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83098 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
