package com.draralio.audio.bible.kjv.offline;

final class Audio83060TrackInfoUpdater implements Runnable {
	/** Reference to main activity. */
	final Audio83060 activity;
	/** Playlist item for which we want meta data. */
	final AudioItem item;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060TrackInfoUpdater(Audio83060 a, AudioItem i) {
		activity = a;
		item = i;
	}
	
	@ Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoItem = null;

		activity.trackInfoTitle = item.getTitle();

		// No metadata is looked up here. These fields are emptied so values from an earlier item
		// do not carry over.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";

		activity.trackInfoPath = item.getDescription();
		
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
