/*
 * Takes tag metadata for one AudioItem and puts it, along with the item's title and description,
 * into the activity's shared track-info fields before opening the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from tag metadata, removes dialog 3 and shows dialog 2.
 */
final class Audio83103TrackInfoCallback implements MetadataListener {

    final Audio83103 activity;
    final AudioItem item;

    Audio83103TrackInfoCallback(Audio83103 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        activity.removeDialog(3);
        // Clearing currentTask marks the lookup as finished before the dialog switch.
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty.
        activity.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        activity.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        activity.trackInfoYear = metadata != null ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // pendingItem is cleared just before showDialog(2), so the item awaiting info is dropped
        // once its dialog opens.
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
