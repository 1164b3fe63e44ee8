/*
 * Fills the activity's track-info fields for an item with only its title and description, blanks
 * the other fields, and opens dialog 2 to show them.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83114ClearTrackInfoRunnable implements Runnable {
	final Audio83114 activity;
	final AudioItem item;
	
	Audio83114ClearTrackInfoRunnable(Audio83114 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoImageUrl = item.getDescription();
		// Reset to zero so the dialog opens at the top rather than at a previous offset;
		// Audio83114ScrollRunnable reads this value.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
