/*
 * Copies loaded artist, album and year for an item into the activity, or blanks them when no
 * metadata came back. It then replaces dialog 3 with dialog 2, which shows the item's title and
 * description.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83114TrackInfoUpdater implements MetadataListener {
	final Audio83114 activity;
	final AudioItem item;
	
	Audio83114TrackInfoUpdater(Audio83114 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onMetadataLoaded(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Cleared so that stream status text from an earlier lookup does not appear with this
		// track.
		activity.trackInfoShoutcast = "";
		activity.trackInfoImageUrl = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(2);
	}
}
