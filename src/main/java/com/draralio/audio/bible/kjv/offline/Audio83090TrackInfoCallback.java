/*
 * Fills the activity's track-info fields from file metadata for one item and shows dialog 2 in
 * place of loading dialog 3. Title and description come from the item; artist, album and year come
 * from the metadata, or are empty strings when it is null. The stream status text is always
 * cleared and the scroll offset reset to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83090TrackInfoCallback implements MetadataListener { Audio83090TrackInfoCallback(Audio83090 activity, AudioItem item) { this.activity = activity; this.item = item; } final AudioItem item; final Audio83090 activity;
/**
     * Handle metadata load completion
     */
    @Override
    public final void onMetadataLoaded(final TrackInfo metadata) {
		activity.removeDialog(3);
        activity.trackInfoTask = null;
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
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
