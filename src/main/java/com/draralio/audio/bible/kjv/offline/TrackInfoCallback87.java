package com.draralio.audio.bible.kjv.offline;

class TrackInfoCallback87
implements MetadataListener {
    final Audio83087 audio;
    final AudioItem item;
    
    TrackInfoCallback87(Audio83087 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * The title always comes from the item, not the tags. A null TrackInfo gives empty artist,
     * album and year, and stream details are always cleared.
     */
    public void onMetadataLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio83087.hideProgressIndicator(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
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
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio83087.loadTrackInfoLayout(this.audio);
        this.audio.showingTrackInfo = true;
        Audio83087.refreshTrackInfo(this.audio);
        this.audio.showDialog(2);
    }
}
