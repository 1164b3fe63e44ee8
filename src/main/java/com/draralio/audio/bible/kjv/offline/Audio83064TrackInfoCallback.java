/*
 * Receives loaded metadata for one item and closes progress dialog 3. It copies title, artist,
 * album, year and description into the activity's info fields, then opens dialog 2 with the scroll
 * reset to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83064TrackInfoCallback implements MetadataListener {
    final Audio83064 activity;
    final AudioItem item;

    Audio83064TrackInfoCallback(Audio83064 audio83064, AudioItem audioItem) {
        this.activity = audio83064;
        this.item = audioItem;
    }

    @Override // com.draralio.audio.bible.kjv.offline.MetadataListener
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.syncTask = null;
        this.activity.infoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.getArtist();
            this.activity.trackAlbum = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.infoStatus = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.scrollPosition = 0;
        this.activity.dialogActive = true;
        this.activity.pendingTrackItem = null;
        // Called only after every info field and dialogActive have been assigned.
        this.activity.showDialog(2);
    }
}
