/*
 * Holds a context and an intent captured at construction and starts that activity with them each
 * time run is called.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter implements Runnable {
    private final Context context;
    private final Intent intent;

    public ActivityStarter(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public final void run() {
        context.startActivity(intent);
    }
}
