/*
 * Fills the track-info fields for one item from loaded tag data, then shows dialog 2. Title and
 * description always come from the item, artist, album and year from the info, and the stream text
 * is always blank.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83077StreamInfoCallback implements MetadataListener {
    final Audio83077 activity;
    final AudioItem item;

    Audio83077StreamInfoCallback(Audio83077 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // The reset runs before the fields are filled, so nothing from an earlier track remains.
        activity.removeDialog(3);

        activity.trackInfoTask = null;

        activity.trackInfoTitle = item.getTitle();

        // A null info blanks artist, album and year instead of keeping values from an earlier
        // track.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        // Every field is set before this call.
        activity.showDialog(2);
    }
}
