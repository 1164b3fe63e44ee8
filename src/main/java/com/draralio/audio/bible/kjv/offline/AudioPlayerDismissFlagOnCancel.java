/*
 * Sets the activity's showingTrackInfo flag back to false when the dialog is cancelled, for
 * example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class AudioPlayerDismissFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio83061 activity;

    AudioPlayerDismissFlagOnCancel(Audio83061 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	activity.showingTrackInfo = false;
    }
}
