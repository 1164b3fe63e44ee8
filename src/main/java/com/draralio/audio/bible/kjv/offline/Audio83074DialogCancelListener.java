/*
 * Cancel listener that clears Audio83074.showingTrackInfo when its dialog is cancelled, so the
 * activity stops treating the track info as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83074DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83074 activity;

    Audio83074DialogCancelListener(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
