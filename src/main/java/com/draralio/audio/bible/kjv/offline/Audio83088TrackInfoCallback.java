/*
 * Fills the track info fields from a loaded track's tags and shows dialog 2. Progress dialog 3 is
 * removed and the pending task cleared first. A null result leaves artist, album and year as empty
 * strings, and the station block is always empty on this path.
 */
package com.draralio.audio.bible.kjv.offline;

/** Metadata-loaded callback; populates and shows track info dialog. */
final class Audio83088TrackInfoCallback implements MetadataListener {

    final Audio83088 audio;
    final AudioItem item;

    Audio83088TrackInfoCallback(Audio83088 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo metadata) {
        audio.removeDialog(3);
        // With pendingTask cleared, a later cancel of the dialog finds nothing to cancel.
        audio.pendingTask = null;

        audio.trackInfoTitle = item.getTitle();

        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2); the dismiss click listener clears it again.
        audio.showingTrackInfo = true;

        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
