/*
 * A broadcast receiver with an Audio83112 field whose onReceive takes no action for any intent.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83112$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio83112 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
