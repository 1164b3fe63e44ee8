/*
 * Fills and opens the track info dialog from stream metadata. It closes loading dialog 3 and drops
 * infoTask, builds the title and a stream status block, blanks artist, album and year, stores the
 * description, sets the scroll to 0, clears pendingInfoItem, then opens dialog 2. A null or empty
 * status gives only the title and an empty block.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83112StreamInfoListener implements MetadataListener2 {
	final Audio83112 host;
	final AudioItem track;

	Audio83112StreamInfoListener(Audio83112 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void onStreamMetadataLoaded(StreamMetadata status) {
		host.removeDialog(3);
		host.infoTask = null;
		// A null status or the StreamMetadata.empty() instance yields only the title and an empty stream
		// block.
		if (status != null && status != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title is appended to the title after a blank line.
			if (status.getSongTitle().length() > 0) {
				host.trackInfoTitle = track.getTitle() + separator + separator + status.getSongTitle();
			} else {
				host.trackInfoTitle = track.getTitle();
			}

			// Five lines, each from a string resource: status (any non-zero getStatus counts as
			// online), current with unique listeners, peak, max, and bitrate.
			StringBuilder metadata = new StringBuilder()
					.append(status.getStatus() != 0 ? host.getString(R.string.metadata_status_online) : host.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(host.getString(R.string.metadata_current_listeners, status.getCurrentListeners(), status.getUniqueListeners()))
					.append(separator)
					.append(host.getString(R.string.metadata_peak_listeners, status.getPeakListeners()))
					.append(separator)
					.append(host.getString(R.string.metadata_max_listeners, status.getMaxListeners()))
					.append(separator)
					.append(host.getString(R.string.metadata_bitrate, status.getBitrate()));
			host.trackInfoShoutcast = metadata.toString();
		} else {
			host.trackInfoTitle = track.getTitle();
			host.trackInfoShoutcast = "";
		}

		// These three stay empty on both paths; stream metadata supplies none of them.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoDescription = track.getDescription();

		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;

		// pendingInfoItem is cleared only after every field is set, right before dialog 2 is
		// shown.
		host.pendingInfoItem = null;
		host.showDialog(2);
	}
}
