/*
 * Once track metadata has loaded, removes dialog 3, clears infoTask and pendingTrackItem, fills
 * the info fields from the item and the TrackInfo, and then shows dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83091TrackInfoCallback implements MetadataListener {
    final Audio83091 audio;
    final AudioItem item;

    Audio83091TrackInfoCallback(Audio83091 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.infoTitle = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            this.audio.infoArtist = info.getArtist();
            this.audio.infoAlbum = info.getAlbum();
            this.audio.infoYear = info.getYear();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        // Resetting the saved scroll offset makes the new dialog start at the top. All fields are
        // set before showDialog(2) is called.
        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrackItem = null;
        this.audio.showDialog(2);
    }
}
