package com.draralio.audio.bible.kjv.offline;

class ShowTrackInfoRunnable87
implements Runnable {
    final Audio83087 audio;
    final AudioItem item;
    
    ShowTrackInfoRunnable87(Audio83087 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Shows track info with only the item's title and URL. Artist, album, year and stream details
     * stay blank.
     */
    public void run() {
        this.audio.removeDialog(3);
        Audio83087.hideProgressIndicator(this.audio);
        Audio83087.refreshTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio83087.loadTrackInfoLayout(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
