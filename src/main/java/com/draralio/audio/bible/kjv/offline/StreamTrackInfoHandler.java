package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the stream activity's track info fields from loaded metadata, then replaces
 * DIALOG_GETTING_TRACK_INFO with DIALOG_SHOW_TRACK_INFO.
 */
final class StreamTrackInfoHandler implements MetadataListener {

	final Audio83106 activity;
	final AudioItem item;

	StreamTrackInfoHandler(final Audio83106 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(final TrackInfo metadata) {
		activity.removeDialog(Audio83106.DIALOG_GETTING_TRACK_INFO);
		activity.syncTask = null;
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
		activity.scrollY = 0;
		// Set before DIALOG_SHOW_TRACK_INFO opens; the dialog listeners clear it again.
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(Audio83106.DIALOG_SHOW_TRACK_INFO);
	}
}
