/*
 * Clears the owning Audio83107 activity's infoShown flag when any button of the dialog this
 * listener is attached to is clicked; the which argument is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83107ClearFlagOnClick implements android.content.DialogInterface.OnClickListener {
    final Audio83107 activity;

    Audio83107ClearFlagOnClick(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoShown = false;
    }
}
