package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track info fields from loaded metadata, then replaces dialog 3 with dialog 2.
 */
final class TrackInfoListener implements MetadataListener {

	final Audio83105 activity;
	final AudioItem item;

	TrackInfoListener(final Audio83105 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(final TrackInfo metadata) {
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Null metadata yields empty strings, so artist, album and year from a previous track
		// never show.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		// Set before dialog 2 opens. OnCancelClearLoadingFlag and OnClickClearLoadingFlag clear it
		// again.
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
