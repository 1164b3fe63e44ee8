/*
 * BroadcastReceiver subclass holding an Audio83090 reference that code in this package assigns
 * directly, since no constructor takes one.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive ignores every broadcast.
 */
public class Audio83090$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83090 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    }
}
