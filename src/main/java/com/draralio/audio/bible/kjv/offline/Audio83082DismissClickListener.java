/*
 * Dialog button listener whose only effect is resetting the activity flag that the metadata
 * callbacks set to true just before showing the track-info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83082DismissClickListener implements DialogInterface.OnClickListener {
    Audio83082DismissClickListener(Audio83082 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears showingTrackInfo, the same as cancelling does.
        this.activity.showingTrackInfo = false;
    }

    final Audio83082 activity;
}
