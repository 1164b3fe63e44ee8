package com.draralio.audio.bible.kjv.offline;

/**
 * Takes the tag data loaded for one item and fills the activity's track-info fields from it and
 * from the item, then shows dialog 2. Dialog 3 and the progress indicator are cleared first.
 */
class Audio83087TrackInfoCallback
implements MetadataListener {
    final Audio83087 audio;
    final AudioItem item;
    
    Audio83087TrackInfoCallback(Audio83087 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    public void onMetadataLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.hideProgressIndicator();
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty, while title and description still
        // come from the item.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Tag data has no stream status, so that text is cleared. The scroll offset is reset to
        // the top.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        this.audio.showDialog(2);
    }
}
