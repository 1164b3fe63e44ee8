/*
 * Fills and opens the track info dialog from stream metadata. It closes loading dialog 3 and
 * clears the load task, builds the title and a stream status block, blanks artist, album and year,
 * resets the scroll, clears the loading flag, then opens dialog 2. A null or empty status gives
 * only the track title and an empty block.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83111StreamInfoListener implements MetadataListener2 {
	final Audio83111 host;
	final AudioItem track;

	Audio83111StreamInfoListener(Audio83111 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void onStreamMetadataLoaded(StreamMetadata status) {
		host.removeDialog(3);
		Audio83111.clearLoadTask(host);
		// A null status or the StreamMetadata.empty() instance gets only the track title and an empty
		// stream block.
		if (status != null && status != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// When the song title is non-empty it follows the title after a blank line.
			if (status.getSongTitle().length() > 0) {
				host.trackInfoTitle = track.getTitle() + separator + separator + status.getSongTitle();
			} else {
				host.trackInfoTitle = track.getTitle();
			}

			// Builds five lines from string resources: online if getStatus is non-zero, else
			// offline; current and unique listeners; peak; max; and bitrate.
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

		// Artist, album and year are blanked on both paths, since stream metadata does not fill
		// them here.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoUrl = track.getDescription();

		Audio83111.resetTrackInfoScroll(host);
		host.showingTrackInfo = true;

		// The loading flag clears only after every field is set, just before dialog 2 opens.
		Audio83111.clearGettingTrackInfo(host);
		host.showDialog(2);
	}
}
