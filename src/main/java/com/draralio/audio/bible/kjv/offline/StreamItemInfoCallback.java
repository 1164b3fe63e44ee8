package com.draralio.audio.bible.kjv.offline;

final class StreamItemInfoCallback implements StreamStatusListener {
    final Audio83062 activity;
    final AudioItem item;

    StreamItemInfoCallback(Audio83062 audioPlayer, AudioItem item) {
	activity = audioPlayer;
	this.item = item;
    }

    @Override
    public final void onStreamStatus(StreamStatus status) {
	activity.removeDialog(3);
	activity.hideRefreshProgress();
	// A null or empty status keeps only the item title and clears the stream text.
	if (status != null && status != StreamStatus.empty()) {
	    String lineSeparator = System.getProperty("line.separator");
	    // A non-empty song title goes after a blank line: title, two line separators, then the
	    // song.
	    if (status.getSongTitle().length() > 0) {
		activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + status.getSongTitle();
	    } else {
		activity.trackInfoTitle = item.getTitle();
	    }
	    String metaString = "";
	    // Builds five lines: online state, current and unique listeners, peak, maximum, then
	    // bitrate with no trailing separator. Any nonzero online status reads as online.
	    metaString += (status.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online)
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
	    metaString += activity.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate()));
	    activity.trackInfoShoutcast = metaString;
	} else {
	    activity.trackInfoTitle = item.getTitle();
	    activity.trackInfoShoutcast = "";
	}
	// Stream info has no artist, album or year, so these are always blank.
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoDetail = item.getDetail();
	activity.updateTrackInfoView();
	activity.showingTrackInfo = true;
	activity.resetTrackInfo();
	activity.showDialog(2);
    }
}
