package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClickFlagListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio83094 audioActivity;

    ClickFlagListener2(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Any button clears showingTrackInfo. The which argument is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}
