/*
 * Reports a failed track-info lookup on Audio83080 by closing the waiting dialog and showing a
 * long toast; it leaves the song-info fields untouched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83080TrackInfoErrorRunnable implements Runnable {
    
    private final Audio83080 audio;
    
    Audio83080TrackInfoErrorRunnable(Audio83080 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        
        // progress dialog
        this.audio.removeDialog(3);
        
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
