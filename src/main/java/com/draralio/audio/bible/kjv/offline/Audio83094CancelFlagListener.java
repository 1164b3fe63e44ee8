/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so the track-info view counts as closed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83094CancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio83094 audioActivity;

    Audio83094CancelFlagListener(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        audioActivity.showingTrackInfo = false;
    }
}
