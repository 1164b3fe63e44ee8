/*
 * Cancelling the progress dialog stops the pending track-info task with interruption, forgets the
 * item being looked up and removes the dialog. With no task running, it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83071LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83071     activity;

    Audio83071LoadCancelListener( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        if ( activity.trackInfoTask != null ) {
            activity.trackInfoTask.cancel( true );
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog( Audio83071.PROGRESS_DIALOG );
        }
    }
}
