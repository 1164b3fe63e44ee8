/*
 * Handles the loaded metadata for one item. It closes the loading dialog, clears the pending task
 * and item, fills the activity's track-info fields and opens the track-info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83094TrackInfoCallback implements MetadataListener {
    final Audio83094 audioActivity;
    final AudioItem item;

    Audio83094TrackInfoCallback(Audio83094 audioActivity, AudioItem item) {
        this.audioActivity = audioActivity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo) {
        audioActivity.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
        audioActivity.infoTask = null;
        audioActivity.trackInfoTitle = item.getTitle();
        // Null metadata still shows the dialog, with empty artist, album and year. Title and description
        // always come from the item.
        if (trackInfo != null) {
            audioActivity.trackInfoArtist = trackInfo.getArtist();
            audioActivity.trackInfoAlbum = trackInfo.getAlbum();
            audioActivity.trackInfoYear = trackInfo.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // Shoutcast text is always blank on this path.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // The scroll position is reset so that each newly shown dialog starts at the top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.pendingTrackItem = null;
        audioActivity.showDialog(Audio83094.DIALOG_TRACK_INFO);
    }
}
