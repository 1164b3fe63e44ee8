/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, the same effect a button
 * press has through the click listener.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the dialog counts as closing track info.
 */
final class Audio83081DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83081 activity;

    Audio83081DismissOnCancelListener(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
