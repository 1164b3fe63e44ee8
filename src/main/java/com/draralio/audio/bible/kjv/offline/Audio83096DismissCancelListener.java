/*
 * Clears the activity's showingTrackInfo flag when the dialog this is attached to is cancelled,
 * for example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83096DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio83096 activity;

    Audio83096DismissCancelListener(Audio83096 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
