/*
 * Fills a stream item's track-info fields from loaded stream status, then removes dialog 3 and
 * shows dialog 2. A usable status adds the current song to the title and builds a multi-line
 * status summary; otherwise only the item's own title is used. Artist, album and year are always
 * blank, and the pending task and item references are cleared on both paths.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamItemInfoCallback implements MetadataListener2 {
    final Audio83062 activity;
    final AudioItem item;

    StreamItemInfoCallback(Audio83062 audioPlayer, AudioItem item) {
	activity = audioPlayer;
	this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata status) {
	activity.removeDialog(3);
	activity.trackInfoTask = null;
	// The check against empty() uses the reference !=, so a result counts as empty only if it is
	// the very object that empty() returns.
	if (status != null && status != StreamMetadata.empty()) {
	    String lineSeparator = System.getProperty("line.separator");
	    // A non-empty song title gives the station title, a blank line, then the song; for
	    // example, Station and Hymn become Station, newline, newline, Hymn.
	    if (status.getSongTitle().length() > 0) {
		activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + status.getSongTitle();
	    } else {
		activity.trackInfoTitle = item.getTitle();
	    }
	    String metaString = "";
	    // Any nonzero status reads as online and zero as offline. Each summary line ends with the
	    // platform line separator.
	    metaString += (status.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
		    : activity.getString(R.string.metadata_status_offline)) + lineSeparator;
	    metaString += activity.getString(R.string.metadata_current_listeners, Integer.valueOf(status
		    .getCurrentListeners()), Integer.valueOf(status.getUniqueListeners()))
		    + lineSeparator;
	    metaString += activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(status
		    .getPeakListeners()))
		    + lineSeparator;
	    metaString += activity.getString(R.string.metadata_max_listeners, Integer.valueOf(status
		    .getMaxListeners()))
		    + lineSeparator;
	    // Bitrate is the last of the five lines, so it has no trailing separator.
	    metaString += activity.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate()));
	    activity.trackInfoShoutcast = metaString;
	} else {
	    activity.trackInfoTitle = item.getTitle();
	    activity.trackInfoShoutcast = "";
	}
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoDetail = item.getDescription();
	activity.savedScrollY = 0;
	activity.showingTrackInfo = true;
	activity.trackInfoItem = null;
	activity.showDialog(2);
    }
}
