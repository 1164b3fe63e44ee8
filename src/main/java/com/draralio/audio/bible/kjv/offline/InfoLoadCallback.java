/*
 * Copies a loaded TrackInfo for one AudioItem into the activity's track-info fields, marks the
 * info view as showing, clears the pending item and shows dialog 2. A null info leaves artist,
 * album and year empty. Title and description come from the item in both cases.
 */
package com.draralio.audio.bible.kjv.offline;

final class InfoLoadCallback implements MetadataListener {
    final Audio83074 activity;
    final AudioItem item;

    InfoLoadCallback(Audio83074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingInfoItem = null;
        activity.showDialog(2);
    }
}
