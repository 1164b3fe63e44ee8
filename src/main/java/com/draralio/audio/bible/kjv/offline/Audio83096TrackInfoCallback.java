/*
 * Receives file metadata for an item and fills the activity's track-info fields. The title and
 * description come from the item, artist, album and year come from the metadata or are empty when
 * it is null, and there is no stream text. It removes the loading dialog and clears the pending
 * task first, then resets the scroll, flags the dialog as showing and shows it last.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83096TrackInfoCallback implements MetadataListener {
    
    final Audio83096 activity;
    final AudioItem item;

    Audio83096TrackInfoCallback(Audio83096 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
        activity.removeDialog(Audio83096.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrackTask = null;
        
        activity.trackInfoTitle = item.getTitle();

        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrack = null;
        activity.showDialog(Audio83096.DIALOG_TRACK_INFO);
    }
}
