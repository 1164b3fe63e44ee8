/*
 * Clears the activity's track-info flag when the dialog is cancelled, such as by the back key, so
 * the info dialog no longer counts as showing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio83097 activity;

    DialogCancelListener(Audio83097 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
