/*
 * Marks the track-info dialog as closed when one of its buttons is clicked; the info callbacks set
 * the same flag true before showing it.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83081DismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio83081 activity;

    Audio83081DismissOnClickListener(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
