package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio83057 activity;

    ResetFlagClickListener(Audio83057 audio83057) {
        activity = audio83057;
    }

    /**
     * Any button clears showingTrackInfo. The button index is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
