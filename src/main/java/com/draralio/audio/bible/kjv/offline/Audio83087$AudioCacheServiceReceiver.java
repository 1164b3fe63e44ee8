/*
 * Defines a broadcast receiver for the Audio83087 activity whose onReceive takes no action on any
 * intent it is given.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the AudioCacheService.
 */
public class Audio83087$AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio83087 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }

}
