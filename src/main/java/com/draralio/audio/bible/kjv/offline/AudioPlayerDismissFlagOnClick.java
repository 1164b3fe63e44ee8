/*
 * Sets the activity's showingTrackInfo flag back to false on any dialog button click, because the
 * which argument is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class AudioPlayerDismissFlagOnClick implements DialogInterface.OnClickListener {
    final Audio83061 activity;

    AudioPlayerDismissFlagOnClick(Audio83061 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	activity.showingTrackInfo = false;
    }
}
