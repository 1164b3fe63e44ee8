/*
 * Receives file metadata for one item, removes the progress dialog, copies artist, album and year
 * into the activity's track-info fields, clears the stream text and shows the track info dialog. A
 * null result leaves those three fields empty but still opens the dialog with the item's title and
 * description.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83071TrackInfoCallback implements MetadataListener {
    final Audio83071     activity;
    final AudioItem       item;

    Audio83071TrackInfoCallback( Audio83071 activity, AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded( TrackInfo trackinfo ) {
        activity.removeDialog( Audio83071.PROGRESS_DIALOG );
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if ( trackinfo != null ) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog( Audio83071.TRACK_INFO_DIALOG );
    }
}
