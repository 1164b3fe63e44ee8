package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Anonymous: Stream information dialog cancellation listener
final class DialogCancelListener5
        implements DialogInterface.OnCancelListener {

    final Audio83067 audio;


    DialogCancelListener5(
            final Audio83067 activity) {

        audio = activity;

    }  // DialogCancelListener5


    /**
     * Cancelling clears the shown flag, like the click listener, so both ways out leave it false.
     */
    @Override
    public final void onCancel(
            final DialogInterface dialog) {

        audio.infoDialogShown = false;

    }  // onCancel

}  // DialogCancelListener5
