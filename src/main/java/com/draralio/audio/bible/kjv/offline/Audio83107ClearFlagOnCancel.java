/*
 * Clears the owning Audio83107 activity's infoShown flag whenever the dialog this listener is
 * attached to is cancelled, for example with the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83107ClearFlagOnCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio83107 activity;

    Audio83107ClearFlagOnCancel(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoShown = false;
    }
}
