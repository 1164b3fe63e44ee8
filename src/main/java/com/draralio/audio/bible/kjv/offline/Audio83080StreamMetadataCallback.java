/*
 * Turns loaded stream metadata into the song-info fields of the Audio83080 screen and then opens
 * its info dialog. It closes the waiting dialog and clears the pending task reference. It then
 * fills the title and stream details from the metadata, or from the item alone when there is none,
 * and blanks the tag fields. Only after all fields are set does it show dialog 2, so that call
 * must stay last.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83080StreamMetadataCallback implements MetadataListener2 {
    
    private final Audio83080 audio;
    private final AudioItem audioItem;
    
    Audio83080StreamMetadataCallback(Audio83080 audio, AudioItem audioItem) {
        
        this.audio = audio;
        this.audioItem = audioItem;
    }
    
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        
        // progress dialog
        this.audio.removeDialog(3);
        
        this.audio.trackInfoTask = null;
        
        // The empty check compares references, not equals, so only the instance returned by
        // empty() takes the fallback branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            
            String newLine = System.getProperty("line.separator");
            
            if (streamMetadata.getSongTitle().length() > 0) {
                
                // With item title "Psalms" and song title "Psalm 23" the result is "Psalms", two
                // line separators, then "Psalm 23", leaving one blank line between them.
                this.audio.songInfoTitle = (this.audioItem.getTitle() + newLine) + newLine + streamMetadata.getSongTitle();
            }
            else {
                
                this.audio.songInfoTitle = this.audioItem.getTitle();
            }
            
            // Any nonzero status picks the online text; zero picks the offline text.
            String status = streamMetadata.getStatus() != 0 ?
                    this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            
            this.audio.songInfoStreamDetails = (((status + newLine) + this.audio.getString(R.string.metadata_current_listeners,
                    new Object[] {Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + newLine) +
                    this.audio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(streamMetadata.getPeakListeners())}) + newLine) +
                    this.audio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(streamMetadata.getMaxListeners())}) + newLine +
                    this.audio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(streamMetadata.getBitrate())});
        }
        else {
            
            this.audio.songInfoTitle = this.audioItem.getTitle();
            this.audio.songInfoStreamDetails = "";
        }
        
        // Only the track callback fills artist, album and genre, so clearing them here keeps an
        // earlier item's values out of the dialog.
        this.audio.songInfoArtist = "";
        this.audio.songInfoAlbum = "";
        this.audio.songInfoGenre = "";
        
        this.audio.songInfoLocation = this.audioItem.getDescription();
        
        // Resets the dialog's scroll position to the top for the new content.
        this.audio.scrollOffset = 0;
        
        this.audio.songInfoVisible = true;
        
        this.audio.trackInfoItem = null;
        
        // song info dialog
        this.audio.showDialog(2);
    }
}
