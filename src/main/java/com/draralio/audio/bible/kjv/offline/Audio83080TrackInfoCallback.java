/*
 * Fills the Audio83080 song-info fields from a file's track tags and opens the info dialog. It
 * closes the waiting dialog first and leaves the stream-details text empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83080TrackInfoCallback implements MetadataListener {
    
    private final Audio83080 audio;
    private final AudioItem audioItem;
    
    Audio83080TrackInfoCallback(Audio83080 audio, AudioItem audioItem) {
        
        this.audio = audio;
        this.audioItem = audioItem;
    }
    
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        
        // progress dialog
        this.audio.removeDialog(3);
        
        this.audio.trackInfoTask = null;
        
        this.audio.songInfoTitle = this.audioItem.getTitle();
        
        // A null result still opens the dialog, showing only the title and location with empty tag
        // fields.
        if (trackInfo != null) {
            this.audio.songInfoArtist = trackInfo.getArtist();
            this.audio.songInfoAlbum = trackInfo.getAlbum();
            this.audio.songInfoGenre = trackInfo.getGenre();
        }
        else {
            this.audio.songInfoArtist = "";
            this.audio.songInfoAlbum = "";
            this.audio.songInfoGenre = "";
        }
        
        this.audio.songInfoStreamDetails = "";
        
        this.audio.songInfoLocation = this.audioItem.getDescription();
        
        this.audio.scrollOffset = 0;
        
        this.audio.songInfoVisible = true;
        
        // Clearing the pending item and the task reference marks the lookup as finished before
        // dialog 2 is shown.
        this.audio.trackInfoItem = null;
        
        // song info dialog
        this.audio.showDialog(2);
    }
}
