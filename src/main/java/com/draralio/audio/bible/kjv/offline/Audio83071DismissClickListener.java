/*
 * When any button of a dialog that uses this listener is clicked, it clears the activity's
 * showingTrackInfo flag, whichever button it was.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83071DismissClickListener implements DialogInterface.OnClickListener {
    final Audio83071     activity;

    Audio83071DismissClickListener( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        activity.showingTrackInfo = false;
    }
}
