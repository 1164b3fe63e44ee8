/*
 * Clears the held Audio83067's infoDialogShown flag when a button of the dialog it listens to is
 * clicked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Anonymous: Stream information dialog action listener
final class Audio83067DialogClickListener
        implements DialogInterface.OnClickListener {

    final Audio83067 audio;


    Audio83067DialogClickListener(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067DialogClickListener


    @Override
    public final void onClick(
            final DialogInterface dialog,
            final int whichAction) {

        // whichAction is not checked, so every button is treated the same way.
        audio.infoDialogShown = false;
        // Simply dismiss dialog

    }  // onClick

}  // Audio83067DialogClickListener
