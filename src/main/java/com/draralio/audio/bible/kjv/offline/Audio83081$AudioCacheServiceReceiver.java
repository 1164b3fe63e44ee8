/*
 * Declares a BroadcastReceiver subclass with a package-visible field, activity, that refers to the
 * audio list activity Audio83081.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83081$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83081 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
