package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogClickListener5 implements android.content.DialogInterface.OnClickListener { DialogClickListener5(Audio83090 i) { activity = i; } final Audio83090 activity;
/**
     * Handle dismiss click
     */
@Override
public final void onClick(DialogInterface dialog, int id) {
        // Cleared so the activity no longer treats track info as showing.
        activity.showingTrackInfo = false;
    }
}
