/*
 * Broadcast receiver that holds an Audio83069 reference and takes no action on any intent it
 * receives.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83069$AudioCacheServiceReceiver
        extends BroadcastReceiver {

    Audio83069 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
