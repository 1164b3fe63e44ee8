/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this is attached to is
 * clicked; the button index is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83096DismissClickListener implements DialogInterface.OnClickListener {

    final Audio83096 activity;

    Audio83096DismissClickListener(Audio83096 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
