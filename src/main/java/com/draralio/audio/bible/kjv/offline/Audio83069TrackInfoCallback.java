/*
 * Fills the activity's track-info fields from tags read for a file or asset, then replaces
 * progress dialog 3 with info dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

/** Shows the track info dialog with the tags read from a file or asset. */
final class Audio83069TrackInfoCallback implements MetadataListener {
    final Audio83069 activity;
    final AudioItem item;

    Audio83069TrackInfoCallback(Audio83069 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // File tags carry no stream statistics, so any earlier stream text is cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
