/*
 * Takes the result of a track metadata fetch for an Audio83085 activity and copies it into that
 * activity's track-info fields, along with the item's title and description. It removes dialog 3,
 * clears the activity's task and pending item, resets the scroll offset, sets the showing flag and
 * then shows dialog 2, so every field is filled before that dialog appears.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83085TrackInfoCallback implements MetadataListener {
    private final Audio83085 audio;
    private final AudioItem item;

    Audio83085TrackInfoCallback(final Audio83085 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(final TrackInfo metadata) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year as empty strings, so none of them is null
        // when the dialog is filled.
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is blanked on every result, with or without metadata.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
