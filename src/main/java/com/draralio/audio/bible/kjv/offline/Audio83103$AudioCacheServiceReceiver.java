/*
 * Receives broadcasts but does nothing with them: onReceive has an empty body, and the activity
 * field is never read here.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83103$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio83103 activity;

    public void onReceive(Context context, Intent intent) {
    }
}
