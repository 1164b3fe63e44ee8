/*
 * Receives tag metadata for one AudioItem, copies it with the item's title and description into
 * the activity's track-info fields, and then shows the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from tag metadata, removes dialog 3 and shows dialog 2.
 */
final class Audio83102TrackInfoCallback implements MetadataListener {

    final Audio83102 activity;
    final AudioItem item;

    Audio83102TrackInfoCallback(Audio83102 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        activity.removeDialog(3);
        // Nulling trackInfoTask ends the lookup, so the load dialog's cancel listener later finds
        // nothing to cancel.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Offset 0 makes the scroll runnable open the dialog at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
