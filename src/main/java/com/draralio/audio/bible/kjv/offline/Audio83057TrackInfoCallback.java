/*
 * Acts as the MetadataListener for one item: onMetadataLoaded closes the preparing dialog and
 * clears trackInfoTask and pendingTrackInfoItem. It takes the title and description from the item,
 * and artist, album and year from the TrackInfo, then opens the track-info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track info fields from the loaded metadata, then shows dialog 2.
 */
final class Audio83057TrackInfoCallback implements MetadataListener {
    final Audio83057 activity;
    final AudioItem item;

    Audio83057TrackInfoCallback(Audio83057 audio83057, AudioItem audioitem) {
        activity = audio83057;
        item = audioitem;
    }

    public final void onMetadataLoaded(TrackInfo trackinfo) {
        // Dialog 3 is removed before any field is written.
        activity.removeDialog(Audio83057.DIALOG_PREPARING_TRACK_INFO_TASK);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog with those three fields blank.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Only the stream callback fills the shoutcast block; here it is always blank.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(Audio83057.DIALOG_TRACK_INFO);
    }
}
