/*
 * Stream metadata callback. It closes dialog 3, clears the pending task and item, and fills the
 * track info fields before opening dialog 2. With usable metadata the title gains the current
 * song, and a statistics block is built from status, listeners, peak, max and bitrate. With null
 * or empty metadata only the item title is shown and the statistics text is empty. Artist, album
 * and year are always blank for streams.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamInfoListener implements MetadataListener2 {

	final Audio83116 audio;
	final AudioItem item;

	StreamInfoListener(Audio83116 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		// Emptiness is tested by identity against StreamMetadata.empty(), not by content.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			final String lf = System.getProperty("line.separator");
			// Title and song are separated by a blank line, for example "Station" + lf + lf +
			// "Song"; an empty song title leaves the title as the item's title alone.
			if (streamMetadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lf + lf + streamMetadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 selects the offline string; any other value selects the online string.
			int iconInternetStatusRes = streamMetadata.getStatus() == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online;
			String s = audio.getString(iconInternetStatusRes) + lf;
			// Each statistics line ends with the line separator except the last one, the bitrate,
			// so the text has no trailing newline.
			s += audio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()) + lf;
			s += audio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()) + lf;
			s += audio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()) + lf;
			s += audio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
			audio.trackInfoShoutcast = s;
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTrackItem = null;
		audio.showDialog(2);
	}
}
