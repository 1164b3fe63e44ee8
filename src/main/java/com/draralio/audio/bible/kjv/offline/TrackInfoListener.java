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
	public void onMetadataLoaded(final TrackMetadata metadata) {
		activity.removeDialog(3);
		Audio83105.resetTrackInfo(activity);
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
		Audio83105.populateTrackInfo(activity);
		// Set before dialog 2 opens. OnCancelClearLoadingFlag and OnClickClearLoadingFlag clear it
		// again.
		activity.showingTrackInfo = true;
		Audio83105.refreshTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
