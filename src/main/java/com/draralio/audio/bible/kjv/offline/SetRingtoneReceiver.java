/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio83074, which
 * registers it in onStart and unregisters it in onStop; it tells the two actions apart and takes
 * no action on either.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
  final Audio83074 activity;

  public SetRingtoneReceiver(Audio83074 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else {
      if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
}
