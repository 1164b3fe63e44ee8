package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog also aborts the pending track info task.
 */
final class PlayerCancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio83069     activity;

    PlayerCancelTaskOnCancel( Audio83069 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        // With no info task running, cancelling does nothing here.
        if ( activity.trackInfoTask != null ) {
            // cancel(true) allows the task's worker thread to be interrupted, not only flagged.
            activity.trackInfoTask.cancel( true );
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            // Dialog 3 is removed rather than dismissed, so it is rebuilt fresh on its next
            // showDialog.
            activity.removeDialog( 3 );
        }
    }
}
