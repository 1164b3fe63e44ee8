package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog also aborts the pending playlist load.
 */
final class PlayerCancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio83069     activity;

    PlayerCancelTaskOnCancel( Audio83069 playeractivity ) {
        activity = playeractivity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        // With no load task running, cancelling does nothing here.
        if ( activity.playlistLoadTask != null ) {
            // cancel(true) allows the task's worker thread to be interrupted, not only flagged.
            activity.playlistLoadTask.cancel( true );
            activity.clearTrackInfoState();
            activity.hideProgress();
            // Dialog 3 is removed rather than dismissed, so it is rebuilt fresh on its next
            // showDialog.
            activity.removeDialog( 3 );
        }
    }
}
