/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio83112, which registers
 * it in onStart. Both actions are matched, but neither changes anything.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83112$SetRingtoneReceiver extends BroadcastReceiver {
  public Audio83112$SetRingtoneReceiver(Audio83112 activity) {
    this.activity = activity;
  }

  final Audio83112 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
