/*
 * Shows the info dialog for a track without fetched metadata. It closes dialog 3, clears the
 * loading state, fills the title and URL fields from the track, blanks the other fields, resets
 * the scroll, then opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83111InfoDialogRunnable implements Runnable {
	final Audio83111 host;
	final AudioItem track;

	Audio83111InfoDialogRunnable(Audio83111 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void run() {
		host.removeDialog(3);
		Audio83111.clearLoadTask(host);
		Audio83111.clearGettingTrackInfo(host);

		host.trackInfoTitle = track.getTitle();
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoShoutcast = "";
		host.trackInfoUrl = track.getDescription();

		Audio83111.resetTrackInfoScroll(host);
		// The flag is raised only after every field is filled.
		host.showingTrackInfo = true;
		host.showDialog(2);
	}
}
