/*
 * Copies loaded track metadata for a stream-screen item into the activity's track-info fields,
 * then removes dialog 3 and shows dialog 2. The description goes into trackInfoDetail and the
 * scroll offset savedScrollY is reset to 0. Pending task and item references are cleared.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamItemInfoCallbackForCache implements MetadataListener {
    final Audio83062 activity;
    final AudioItem item;

    StreamItemInfoCallbackForCache(Audio83062 audioPlayer, AudioItem item) {
	activity = audioPlayer;
	this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata) {
	activity.removeDialog(3);
	activity.trackInfoTask = null;
	activity.trackInfoTitle = item.getTitle();
	// A null result still opens the dialog, with artist, album and year set to empty strings
	// rather than null.
	if (metadata != null) {
	    activity.trackInfoArtist = metadata.getArtist();
	    activity.trackInfoAlbum = metadata.getAlbum();
	    activity.trackInfoYear = metadata.getYear();
	} else {
	    activity.trackInfoArtist = "";
	    activity.trackInfoAlbum = "";
	    activity.trackInfoYear = "";
	}
	activity.trackInfoShoutcast = "";
	activity.trackInfoDetail = item.getDescription();
	activity.savedScrollY = 0;
	activity.showingTrackInfo = true;
	activity.trackInfoItem = null;
	activity.showDialog(2);
    }
}
