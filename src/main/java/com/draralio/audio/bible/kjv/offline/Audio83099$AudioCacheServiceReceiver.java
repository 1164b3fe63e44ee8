/*
 * Declares a BroadcastReceiver subclass that carries a package-visible Audio83099 field alongside
 * its onReceive override.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive ignores every broadcast.
 */
public class Audio83099$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83099 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    }
}
