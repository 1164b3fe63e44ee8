/*
 * Runnable that closes the progress dialog, drops the finished track-info task and fills
 * Audio83080's song-info fields from the given item before showing dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class ResetInfoRunnable implements Runnable {
    
    private final Audio83080 audio;
    private final AudioItem audioItem;
    
    ResetInfoRunnable(Audio83080 audio, AudioItem audioItem) {
        
        this.audio = audio;
        this.audioItem = audioItem;
    }
    
    public final void run() {
        
        // progress dialog
        this.audio.removeDialog(3);
        
        this.audio.trackInfoTask = null;
        this.audio.trackInfoItem = null;
        
        // Only title and location come from the item; the other fields are set to empty so values
        // from an earlier item do not remain.
        this.audio.songInfoTitle = this.audioItem.getTitle();
        this.audio.songInfoArtist = "";
        this.audio.songInfoAlbum = "";
        this.audio.songInfoGenre = "";
        this.audio.songInfoStreamDetails = "";
        this.audio.songInfoLocation = this.audioItem.getDescription();
        
        // A zero offset makes the dialog open scrolled to the top.
        this.audio.scrollOffset = 0;
        
        this.audio.songInfoVisible = true;
        
        // song info dialog
        this.audio.showDialog(2);
    }
}
