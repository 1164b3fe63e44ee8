/*
 * Turns live-stream metadata for an Audio83107 item into the activity's info fields and opens
 * dialog 2, after removing dialog 3 and calling dismissInfo. With null or empty metadata, only the
 * item title is shown and details are empty. Otherwise the song title follows the item title after
 * a blank line, and details list the status, listener counts, peak, maximum and bitrate, one per
 * line. Artist, album and genre are always cleared, and duration comes from the item description.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83107StreamInfoCallback implements MetadataListener2 {
	final Audio83107 activity;
	final AudioItem item;

	Audio83107StreamInfoCallback(Audio83107 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamMetadataLoaded(StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio83107.dismissInfo(activity);
		// The == test matches only the exact object that empty() returns; any other metadata
		// object, however blank, takes the else branch.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			activity.title = item.getTitle();
			activity.details = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Radio" and song title "Hymn" give "Radio", two line separators,
			// then "Hymn"; an empty song title leaves just "Radio".
			if (metadata.getSongTitle().length() > 0)
				activity.title = (new StringBuilder())
						.append(item.getTitle()).append(lineSeparator).append(lineSeparator)
						.append(metadata.getSongTitle()).toString();
			else
				activity.title = item.getTitle();
			String status;
			// Any nonzero status selects the online string; only 0 counts as offline.
			if (metadata.getStatus() != 0)
				status = activity.getString(R.string.metadata_status_online);
			else
				status = activity.getString(R.string.metadata_status_offline);
			activity.details = (new StringBuilder())
					.append(status)
					.append(lineSeparator)
					.append(activity.getString(
							R.string.metadata_current_listeners,
							new Object[] {
									Integer.valueOf(metadata.getCurrentListeners()),
									Integer.valueOf(metadata.getUniqueListeners()) }))
					.append(lineSeparator)
					.append(activity.getString(
							R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
					.append(lineSeparator)
					.append(activity.getString(
							R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							new Object[] { Integer.valueOf(metadata.getBitrate()) }))
					.toString();
		}
		activity.artist = "";
		activity.album = "";
		activity.genre = "";
		activity.duration = item.getDescription();
		Audio83107.showInfoFields(activity);
		activity.infoShown = true;
		Audio83107.refreshDisplay(activity);
		activity.showDialog(2);
	}
}
