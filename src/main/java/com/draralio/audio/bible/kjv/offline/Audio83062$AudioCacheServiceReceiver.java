package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives audio cache service broadcasts */
public class Audio83062$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio83062 activity;

/**
 * Every broadcast is ignored; the activity field is not read here.
 */
@Override
public void onReceive(Context context, Intent intent) {
  // Nothing to handle
}
  
}
