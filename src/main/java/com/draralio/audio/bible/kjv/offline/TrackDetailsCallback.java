/*
 * Handles tag metadata for a track: it closes the progress dialog and fills title and description
 * from the item, with artist, album and year from the loaded TrackInfo. It then resets the scroll
 * and opens the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackDetailsCallback implements MetadataListener {
    final Audio83066 owner;
    final AudioItem item;

    TrackDetailsCallback(Audio83066 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.owner.removeDialog(Audio83066.DIALOG_TRACK_INFO_PROGRESS);
        this.owner.trackInfoLoader = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo blanks the three tag fields, so the dialog still opens with the item's
        // own title and description.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.getArtist();
            this.owner.trackInfoAlbum = trackInfo.getAlbum();
            this.owner.trackInfoYear = trackInfo.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.gettingTrackInfoItem = null;
        this.owner.showDialog(Audio83066.DIALOG_TRACK_INFO);
    }
}
