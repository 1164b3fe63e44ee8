package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * A button press closes track info just as cancelling does.
 */
final class DismissOnClickListener4 implements DialogInterface.OnClickListener {
    final Audio83081 activity;

    DismissOnClickListener4(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
