/*
 * Metadata callback for a track. It closes dialog 3, clears the pending task and item, fills the
 * activity's track info fields from the item and the loaded info, and opens dialog 2. When the
 * info is null, artist, album and year are set to empty strings.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83115TrackInfoCallback implements MetadataListener {

	final Audio83115 audio;
	final AudioItem item;

	Audio83115TrackInfoCallback(Audio83115 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// For normal tracks the stream statistics text is always cleared, so nothing from an
		// earlier stream lookup shows up.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTrackItem = null;
		audio.showDialog(2);
	}
}
