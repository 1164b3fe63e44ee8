package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Anonymous: Stream information dialog action listener
final class DialogClickListener3
        implements DialogInterface.OnClickListener {

    final Audio83067 audio;


    DialogClickListener3(
            final Audio83067 activity) {

        audio = activity;

    }  // DialogClickListener3


    /**
     * Any button clears the shown flag the same way. whichAction is not inspected.
     */
    @Override
    public final void onClick(
            final DialogInterface dialog,
            final int whichAction) {

        audio.infoDialogShown = false;
        // Simply dismiss dialog

    }  // onClick

}  // DialogClickListener3
