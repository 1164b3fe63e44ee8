/*
 * When the dialog is cancelled, clears the shared showingTrackInfo flag so the activity no longer
 * treats track info as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83077DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83077 activity;

    Audio83077DismissOnCancelListener(Audio83077 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
