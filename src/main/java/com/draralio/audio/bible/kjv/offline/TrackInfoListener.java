/*
 * Metadata callback for one AudioItem on Audio83105, built with both the activity and the item it
 * reports on.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track info fields from loaded metadata, then replaces DIALOG_GETTING_TRACK_INFO with DIALOG_SHOW_TRACK_INFO.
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
		activity.removeDialog(Audio83105.DIALOG_GETTING_TRACK_INFO);
		// Cleared so that a later OnCancelStopLoading finds no task to cancel.
		activity.pendingTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings rather than null, so the
		// dialog has text to show.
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
		// Reset so the info dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		// Set before DIALOG_SHOW_TRACK_INFO opens. OnCancelClearLoadingFlag and OnClickClearLoadingFlag clear it
		// again.
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(Audio83105.DIALOG_SHOW_TRACK_INFO);
	}
}
