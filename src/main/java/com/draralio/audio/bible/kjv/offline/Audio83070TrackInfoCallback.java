/*
 * Turns tag data read for a stored track into the Audio83070 track-info dialog. It removes the
 * progress dialog and clears the task. The title and description come from the AudioItem, and
 * artist, album and year come from the TrackInfo. It then empties the stream text, resets the
 * scroll, clears the pending item and opens TRACK_INFO_DIALOG.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83070TrackInfoCallback implements MetadataListener {
    final Audio83070     activity;
    final AudioItem       item;

    Audio83070TrackInfoCallback( Audio83070 activity, AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded( TrackInfo trackinfo ) {
        activity.removeDialog( Audio83070.PROGRESS_DIALOG );
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo blanks all three tag fields, so values left over from an earlier item
        // are never shown.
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
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog( Audio83070.TRACK_INFO_DIALOG );
    }
}
