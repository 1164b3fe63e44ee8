/*
 * Click listener that clears the activity's showingTrackInfo flag. The which argument is ignored,
 * so every button clears it the same way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83104ClearFlagClickListener implements DialogInterface.OnClickListener {
    
    final Audio83104 audio;
    
    Audio83104ClearFlagClickListener(final Audio83104 activity) {
        this.audio = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
