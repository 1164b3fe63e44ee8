/*
 * Fills the activity's shared track-info fields from one item fixed at construction, then opens
 * dialog 2. Dialog 3 and the progress indicator are closed first.
 */
package com.draralio.audio.bible.kjv.offline;

class Audio83087ShowTrackInfoRunnable
implements Runnable {
    final Audio83087 audio;
    final AudioItem item;
    
    Audio83087ShowTrackInfoRunnable(Audio83087 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Shows track info with only the item's title and description. Artist, album, year and stream
     * details stay blank.
     */
    public void run() {
        this.audio.removeDialog(3);
        this.audio.hideProgressIndicator();
        // Clearing pendingItem ends the lookup state before the result is shown.
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Starts the info view at the top, since the scroll runnable restores trackInfoScrollY.
        this.audio.trackInfoScrollY = 0;
        // Set before showDialog. The dismiss-flag listeners clear it again.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
