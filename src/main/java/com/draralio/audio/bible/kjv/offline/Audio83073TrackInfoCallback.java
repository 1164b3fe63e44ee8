/*
 * Receives loaded metadata for one item, closes loading dialog 3, clears the load task, fills the
 * activity's track-info fields and opens dialog 2 with them.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83073TrackInfoCallback implements MetadataListener {
    final Audio83073 activity;
    final AudioItem item;

    Audio83073TrackInfoCallback(Audio83073 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio83073.clearLoadTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog; artist, album and year are left blank, and the
        // title and description come from the item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always cleared, so stream status text from an earlier lookup is not carried over.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83073.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio83073.clearGettingTrackInfo(activity);
        // Shown last, after every field, the scroll reset and showingTrackInfo are in place.
        activity.showDialog(2);
    }
}
