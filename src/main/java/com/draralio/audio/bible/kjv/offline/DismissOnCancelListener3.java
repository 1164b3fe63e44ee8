package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissOnCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio83077 activity;

    DismissOnCancelListener3(Audio83077 audio83077) {
        activity = audio83077;
    }

    /**
     * Cancelling the dialog clears the flag, so it is no longer treated as showing.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
