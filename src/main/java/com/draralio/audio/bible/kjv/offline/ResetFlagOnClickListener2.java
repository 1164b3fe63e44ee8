package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cleared on dismiss so the activity no longer treats track info as showing.
 */
final class ResetFlagOnClickListener2 implements android.content.DialogInterface.OnClickListener { ResetFlagOnClickListener2(Audio83089 i) { activity = i; } final Audio83089 activity;
/**
     * Handle dismiss click
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
}
}
