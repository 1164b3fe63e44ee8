/*
 * When the loading dialog is cancelled, this listener stops the pending sync task with
 * interruption, forgets the item whose info was requested and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83064LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83064 activity;

    Audio83064LoadCancelListener(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Once a result has arrived, syncTask is already null, so a cancel at that point does
        // nothing.
        if (this.activity.syncTask != null) {
            this.activity.syncTask.cancel(true);
            this.activity.pendingTrackItem = null;
            this.activity.syncTask = null;
            this.activity.removeDialog(3);
        }
    }
}
