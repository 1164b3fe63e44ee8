package com.draralio.audio.bible.kjv.offline;

/**
 * Shows the info dialog with only title and description. Artist, album, year and stream fields
 * stay empty.
 */
final class ShowTrackInfoRunnable2 implements Runnable {

	final Audio83105 activity;
	final AudioItem item;

	ShowTrackInfoRunnable2(final Audio83105 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Audio83105.resetTrackInfo(activity);
		// Unlike TrackInfoListener, the dialog is refreshed before the fields are filled.
		Audio83105.refreshTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio83105.populateTrackInfo(activity);
		// Set before dialog 2 opens, as in the metadata listeners.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
