package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio83057 activity;

    ResetFlagClickListener(Audio83057 audio83057) {
        activity = audio83057;
    }

    /**
     * Any button clears showingTrackInfo. The button index i is ignored.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
