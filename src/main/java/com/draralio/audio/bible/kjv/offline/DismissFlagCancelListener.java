/*
 * Clears Audio83057's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key, and changes nothing else.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio83057 activity;

    DismissFlagCancelListener(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
