/*
 * Handles a stream metadata result for one item. It removes dialog 3, clears the task, and fills
 * the activity's track-info title, status block and description. It then resets the scroll offset
 * and the pending item and opens dialog 2. Missing metadata, or the shared empty instance, gives a
 * title-only view with no status block.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83115StreamInfoUpdater implements MetadataListener2 {
	final Audio83115 activity;
	final AudioItem item;
	
	Audio83115StreamInfoUpdater(Audio83115 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onStreamMetadataLoaded(final StreamMetadata streamInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// Only the exact StreamMetadata.empty() instance is treated as empty; an equal but
		// different object takes the full path.
		if ((streamInfo == null) || (streamInfo == StreamMetadata.empty())) {
			// No stream metadata: show the item title only.
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			final String newline = System.getProperty("line.separator");
			// Set up track info. Append the stream title to the title.
			if (streamInfo.getSongTitle().length() > 0) {
				// Example: title "Psalms" plus song "Chapter 1" becomes "Psalms", an empty line,
				// then "Chapter 1".
				activity.trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform line separator (status, current/unique
			// listeners, peak, max and bitrate), with no trailing separator.
			final StringBuilder builder = new StringBuilder();
			String status;
			if (streamInfo.getStatus() != 0) {
				status = activity.getString(R.string.metadata_status_online);
			} else {
				status = activity.getString(R.string.metadata_status_offline);
			}
			builder.append(status);
			builder.append(newline);
			builder.append(activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
			builder.append(newline);
			builder.append(activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
			builder.append(newline);
			builder.append(activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
			builder.append(newline);
			builder.append(activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
			activity.trackInfoShoutcast = builder.toString();
		}
		// Clear remaining info elements, set the description, and display the
		// dialog
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(2);
	}
}
