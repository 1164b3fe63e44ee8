package com.draralio.audio.bible.kjv.offline;

/**
 * Shows stream metadata; null or empty metadata leaves just the item title and blank details.
 */
final class Audio83107StreamInfoCallback implements MetadataListener2 {
	final Audio83107 activity;
	final AudioItem item;

	Audio83107StreamInfoCallback(Audio83107 audio83107, AudioItem audioitem) {
		activity = audio83107;
		item = audioitem;
	}

	@Override
	public void onStreamMetadataLoaded(StreamMetadata streammetadata) {
		activity.removeDialog(3);
		Audio83107.dismissInfo(activity);
		if (streammetadata == null || streammetadata == StreamMetadata.empty()) {
			activity.title = item.getTitle();
			activity.details = "";
		} else {
			String s = System.getProperty("line.separator");
			// A known current song follows the title after one blank line: "Title", "", "Song".
			if (streammetadata.getSongTitle().length() > 0)
				activity.title = (new StringBuilder())
						.append(item.getTitle()).append(s).append(s)
						.append(streammetadata.getSongTitle()).toString();
			else
				activity.title = item.getTitle();
			String s1;
			// Any nonzero status counts as online.
			if (streammetadata.getStatus() != 0)
				s1 = activity.getString(R.string.metadata_status_online);
			else
				s1 = activity.getString(R.string.metadata_status_offline);
			// Five lines: status, current with unique listeners, peak, maximum, then bitrate.
			activity.details = (new StringBuilder())
					.append(s1)
					.append(s)
					.append(activity.getString(
							R.string.metadata_current_listeners,
							new Object[] {
									Integer.valueOf(streammetadata.getCurrentListeners()),
									Integer.valueOf(streammetadata.getUniqueListeners()) }))
					.append(s)
					.append(activity.getString(
							R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(streammetadata.getPeakListeners()) }))
					.append(s)
					.append(activity.getString(
							R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(streammetadata.getMaxListeners()) }))
					.append(s)
					.append(activity.getString(R.string.metadata_bitrate,
							new Object[] { Integer.valueOf(streammetadata.getBitrate()) }))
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
