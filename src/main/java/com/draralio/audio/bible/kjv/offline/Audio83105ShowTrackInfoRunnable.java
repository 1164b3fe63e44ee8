/*
 * Replaces the "getting track info" progress dialog with the track info dialog for one item,
 * filling only the title and description and blanking the other fields.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83105ShowTrackInfoRunnable implements Runnable {

	final Audio83105 activity;
	final AudioItem item;

	Audio83105ShowTrackInfoRunnable(final Audio83105 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(Audio83105.DIALOG_GETTING_TRACK_INFO);
		// Both pending references are cleared, so the finished lookup is no longer tracked.
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Zero so the new dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		// Set before DIALOG_SHOW_TRACK_INFO opens, as in the metadata listeners.
		activity.showingTrackInfo = true;
		activity.showDialog(Audio83105.DIALOG_SHOW_TRACK_INFO);
	}
}
