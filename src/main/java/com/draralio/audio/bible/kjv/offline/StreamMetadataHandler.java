/*
 * Receives stream metadata for one track, closes the loading dialog and clears syncTask. It then
 * builds the title and a multi-line status text, fills the activity's track info fields and opens
 * DIALOG_SHOW_TRACK_INFO. Missing metadata falls back to the item's title and an empty status
 * text, and artist, album and year are always blanked.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamMetadataHandler implements MetadataListener2 {

	final Audio83106 activity;
	final AudioItem item;

	StreamMetadataHandler(final Audio83106 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamMetadataLoaded(final StreamMetadata status) {
		activity.removeDialog(Audio83106.DIALOG_GETTING_TRACK_INFO);
		activity.syncTask = null;
		// Both null and the shared StreamMetadata.empty() instance are treated as having no
		// metadata.
		if (status != null && status != StreamMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line, giving title,
			// two separators, then the song title.
			if (status.getSongTitle().length() > 0) {
				activity.trackInfoTitle = (item.getTitle() + separator + separator + status.getSongTitle());
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			final StringBuilder shoutcast = new StringBuilder();
			// Add status online/offline
			if (status.getStatus() != 0) {
				shoutcast.append(activity.getString(R.string.metadata_status_online));
			}
			else {
				shoutcast.append(activity.getString(R.string.metadata_status_offline));
			}
			shoutcast.append(separator);
			// Add listener counts
			shoutcast.append(activity.getString(R.string.metadata_current_listeners,
					status.getCurrentListeners(), status.getUniqueListeners()));
			// Add peak and max listeners
			shoutcast.append(separator);
			shoutcast.append(activity.getString(R.string.metadata_peak_listeners, status.getPeakListeners()));
			shoutcast.append(separator);
			shoutcast.append(activity.getString(R.string.metadata_max_listeners, status.getMaxListeners()));
			// Add bitrate
			shoutcast.append(separator);
			shoutcast.append(activity.getString(R.string.metadata_bitrate, status.getBitrate()));
			// The text has five lines: online state, current and unique listeners, peak, max and
			// bitrate, joined by the line separator with none at the end.
			activity.trackInfoShoutcast = shoutcast.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.scrollY = 0;
		// The flag is set and pendingItem cleared before showDialog, so the dialog opens with the
		// fields already filled.
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(Audio83106.DIALOG_SHOW_TRACK_INFO);
	}
}
