package com.draralio.audio.bible.kjv.offline;

// Connection to metadata service complete
final class Audio83060TrackInfoCallback implements MetadataListener {
	/** Reference to main activity. */
	final Audio83060 activity;
	/** Playlist item for which we want meta data. */
	final AudioItem item;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060TrackInfoCallback(Audio83060 a, AudioItem i) {
		activity = a;
		item = i;
	}
	
	@ Override
	public final void onMetadataLoaded(TrackInfo result) {
		// Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the info dialog, with empty artist, album and year and only
		// the title and path filled.
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = item.getDescription();

		activity.trackInfoScrollY = 0;

		// The flag is set before showDialog(2), and the dismiss and cancel listeners clear it
		// again.
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
