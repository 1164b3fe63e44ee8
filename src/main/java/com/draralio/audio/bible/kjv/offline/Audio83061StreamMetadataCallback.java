/*
 * Fills the activity's track-info fields from loaded stream metadata and shows dialog 2, after
 * removing dialog 3 and clearing the pending task and item. A non-null, non-empty result adds the
 * song title below the item title, separated by a blank line, and builds a multi-line status
 * block; otherwise only the item title is used and the status block is empty.
 */
package com.draralio.audio.bible.kjv.offline;

// connection to metadata service complete
final class Audio83061StreamMetadataCallback implements MetadataListener2 {
	/** Reference to main activity. */
	final Audio83061 activity;
	/** Playlist item for which we want meta data. */
	final AudioItem item;
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83061StreamMetadataCallback(Audio83061 a, AudioItem i) {
		activity = a;
		item = i;
	}
		
	@Override
	public final void onStreamMetadataLoaded(StreamMetadata result) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// The comparison with StreamMetadata.empty() is by reference, so only that exact instance
		// counts as empty.
		if (result != null && result != StreamMetadata.empty()) {
			String nl = System.getProperty("line.separator");

			if (result.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + nl + nl + result.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			
			// Each line is a localized string with its numbers filled in, joined by the platform
			// line separator; a status of zero reads as offline.
			activity.trackInfoShoutcast =
			(result.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl +
			activity.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())) + nl +
			activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())) + nl +
			activity.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())) + nl +
			activity.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())); 
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
