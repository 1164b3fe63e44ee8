/*
 * Clears the owning activity's showingTrackInfo flag when a dialog this listener is attached to is
 * cancelled; the activity comes from the constructor and is the only state held.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83090DialogCancelListener implements android.content.DialogInterface.OnCancelListener { Audio83090DialogCancelListener(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Handle dialog cancel
     */
@Override
public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
