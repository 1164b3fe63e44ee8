package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from loaded tags. A null result empties artist, album and year so no
 * stale values show, and the stream block is always cleared.
 */
final class Audio83111TrackInfoListener implements TrackMetadataListener {
	final Audio83111 host;
	final AudioItem track;

	Audio83111TrackInfoListener(Audio83111 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		host.removeDialog(3);
		Audio83111.access$4400(host);

		host.trackInfoTitle = track.c();
		if (metadata != null) {
			host.trackInfoArtist = metadata.c();
			host.trackInfoAlbum = metadata.d();
			host.trackInfoYear = metadata.e();
		} else {
			host.trackInfoArtist = "";
			host.trackInfoAlbum = "";
			host.trackInfoYear = "";
		}
		host.trackInfoShoutcast = "";
		host.trackInfoUrl = track.d();

		Audio83111.access$4800(host);
		host.showingTrackInfo = true;

		Audio83111.access$5100(host);
		host.showDialog(2);
	}
}
