package com.draralio.audio.bible.kjv.offline;

/**
 * Provides a track metadata loading call-back.
 */
final class Audio83068TrackInfoCallback implements MetadataListener {
    
    /** The activity supporting the call-back. */
    final Audio83068 audio;
    
    /** The audio item requested. */
    final AudioItem item;

    /**
     * Constructs the Audio83068TrackInfoCallback.
     * 
     * @param activity The activity supporting the call-back
     * @param audioItem The audio item requested
     */
    Audio83068TrackInfoCallback(final Audio83068 activity, final AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    /**
     * Handles a metadata load callback.
     * 
     * @param meta The track information metadata
     */
    @Override
    public void onMetadataLoaded(final TrackInfo meta) {      
        // Dialog 3 is removed and metadata synced before any field is set, whatever the result.
        audio.removeDialog(Audio83068.DIALOG_PREPARE_TRACK_INFO);
        audio.pendingItem = null;
        
        audio.infoName = item.getTitle();
        // Null metadata blanks artist, album and year instead of leaving the previous track's
        // values.
        if (meta != null) {
            audio.infoArtist = meta.getArtist();
            audio.infoAlbum = meta.getAlbum();
            audio.infoYear = meta.getYear();                
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        // Track metadata has no stream section, so the shoutcast text is always blank here.
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.infoDialogShown = true;
        audio.expandTask = null;
        audio.showDialog(Audio83068.DIALOG_TRACK_INFO);
    }
}
