package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from a stream status reply, then swaps progress dialog 3 for info
 * dialog 2.
 */
final class Audio83112StreamInfoListener implements StreamStatusListener {
	final Audio83112 host;
	final AudioItem track;

	Audio83112StreamInfoListener(Audio83112 host, AudioItem track) {
		this.host = host;
		this.track = track;
	}

	@Override
	public void onStreamInfoReceived(StreamStatus status) {
		host.removeDialog(3);
		Audio83112.access$4400(host);
		// A null status or the StreamStatus.a() instance yields only the title and an empty stream
		// block.
		if (status != null && status != StreamStatus.a()) {
			String separator = System.getProperty("line.separator");
			// A non-empty h() is appended to the title after a blank line.
			if (status.h().length() > 0) {
				host.trackInfoTitle = track.c() + separator + separator + status.h();
			} else {
				host.trackInfoTitle = track.c();
			}

			StringBuilder metadata = new StringBuilder()
					.append(status.c() != 0 ? host.getString(R.string.metadata_status_online) : host.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(host.getString(R.string.metadata_current_listeners, status.b(), status.f()))
					.append(separator)
					.append(host.getString(R.string.metadata_peak_listeners, status.d()))
					.append(separator)
					.append(host.getString(R.string.metadata_max_listeners, status.e()))
					.append(separator)
					.append(host.getString(R.string.metadata_bitrate, status.g()));
			host.trackInfoShoutcast = metadata.toString();
		} else {
			host.trackInfoTitle = track.c();
			host.trackInfoShoutcast = "";
		}

		// Artist, album and year are cleared on every path so an earlier track's values never
		// show.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoUrl = track.d();

		Audio83112.access$4800(host);
		host.showingTrackInfo = true;

		Audio83112.access$5100(host);
		host.showDialog(2);
	}
}
