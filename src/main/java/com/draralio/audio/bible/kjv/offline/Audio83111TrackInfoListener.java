/*
 * Turns a loaded TrackInfo into the track info dialog. It closes dialog 3, clears the load task,
 * copies the title and description from the track and artist, album and year from the metadata,
 * resets the scroll, clears the loading flag and opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83111TrackInfoListener implements MetadataListener {
	final Audio83111 host;
	final AudioItem track;

	Audio83111TrackInfoListener(Audio83111 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void onMetadataLoaded(TrackInfo metadata) {
		host.removeDialog(3);
		Audio83111.clearLoadTask(host);

		host.trackInfoTitle = track.getTitle();
		// A null result still opens the dialog, with artist, album and year left empty.
		if (metadata != null) {
			host.trackInfoArtist = metadata.getArtist();
			host.trackInfoAlbum = metadata.getAlbum();
			host.trackInfoYear = metadata.getYear();
		} else {
			host.trackInfoArtist = "";
			host.trackInfoAlbum = "";
			host.trackInfoYear = "";
		}
		host.trackInfoShoutcast = "";
		host.trackInfoUrl = track.getDescription();

		Audio83111.resetTrackInfoScroll(host);
		host.showingTrackInfo = true;

		Audio83111.clearGettingTrackInfo(host);
		host.showDialog(2);
	}
}
