/*
 * Metadata listener that finishes a track info request on the Audio83110 host. It closes loading
 * dialog 3, clears the task and pending item, copies the item's title and description plus any
 * loaded artist, album and year into the host fields, and then opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class RemoteTrackInfoCallback implements MetadataListener {
    final Audio83110 audio;
    final AudioItem item;

    RemoteTrackInfoCallback(final Audio83110 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Called when track info finishes loading
    @Override
    public final void onMetadataLoaded(final TrackInfo result) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result stores empty strings for artist, album and year instead of keeping values
        // from an earlier track.
        if (result != null) {
            audio.trackInfoArtist = result.getArtist();
            audio.trackInfoAlbum = result.getAlbum();
            audio.trackInfoYear = result.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Scroll offset 0 makes RemoteScrollRunnable open the new dialog at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        // Dialog 2 is shown only after every trackInfo field and the showing flag have been set.
        audio.showDialog(2);
    }
}
