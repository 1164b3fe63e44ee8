/*
 * Listens for the set-ringtone service's success and error broadcasts on behalf of Audio83060;
 * both actions are matched, but neither changes any state.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives set-ringtone service broadcasts */
public class Audio83060$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83060 activity;

    /**
     * Constructor
     */
    public Audio83060$SetRingtoneReceiver(Audio83060 audio) {
        super();
        activity = audio;
    }

@Override
public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();

  // Any other action falls through with no effect as well.
  if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
  } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
  }
}

}
