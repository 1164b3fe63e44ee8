/*
 * Receives the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR, for the Audio83087
 * activity; the activity registers it in onStart and unregisters it in onStop, and neither action
 * branch changes the screen.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the SetRingtone service
 */
public class Audio83087$SetRingtoneReceiver extends BroadcastReceiver {

   final Audio83087 activity;



   public Audio83087$SetRingtoneReceiver(Audio83087 activity) {
      super();
      this.activity = activity;
   }



   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
      }
   }

}
