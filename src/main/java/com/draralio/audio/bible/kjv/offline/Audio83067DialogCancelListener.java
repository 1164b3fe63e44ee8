/*
 * Clears the held Audio83067's infoDialogShown flag when the dialog it listens to is cancelled,
 * for example by the back key, so the screen no longer counts that dialog as showing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Anonymous: Stream information dialog cancellation listener
final class Audio83067DialogCancelListener
        implements DialogInterface.OnCancelListener {

    final Audio83067 audio;


    Audio83067DialogCancelListener(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067DialogCancelListener


    @Override
    public final void onCancel(
            final DialogInterface dialog) {

        audio.infoDialogShown = false;

    }  // onCancel

}  // Audio83067DialogCancelListener
