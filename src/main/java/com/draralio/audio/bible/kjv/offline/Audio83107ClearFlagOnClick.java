package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears infoShown on any button click; the button index is ignored.
 */
final class Audio83107ClearFlagOnClick implements android.content.DialogInterface.OnClickListener {
    final Audio83107 activity;

    Audio83107ClearFlagOnClick(Audio83107 audio83107) {
        activity = audio83107;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.infoShown = false;
    }
}
