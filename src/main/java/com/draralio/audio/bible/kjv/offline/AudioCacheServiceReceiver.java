/*
 * A receiver for audio cache broadcasts whose onReceive ignores every intent; its activity field
 * is neither set nor read here.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio83074 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here.
  }
}
