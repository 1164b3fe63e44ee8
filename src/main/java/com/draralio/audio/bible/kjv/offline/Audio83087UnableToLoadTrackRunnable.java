package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. No other
 * activity state is changed.
 */
class Audio83087UnableToLoadTrackRunnable
implements Runnable {
    final Audio83087 audio;
    
    Audio83087UnableToLoadTrackRunnable(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
