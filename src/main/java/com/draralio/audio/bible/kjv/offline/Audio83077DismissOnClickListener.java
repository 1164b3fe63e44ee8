/*
 * When any button of the dialog is clicked, the which value is ignored and the shared
 * showingTrackInfo flag is cleared.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83077DismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio83077 activity;

    Audio83077DismissOnClickListener(Audio83077 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
