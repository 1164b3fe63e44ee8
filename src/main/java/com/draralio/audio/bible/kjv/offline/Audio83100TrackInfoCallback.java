/*
 * Receives the TrackInfo lookup result for one item, closes dialog 3 and the spinner, copies
 * artist, album and year into the activity, and opens dialog 2 last. A null result leaves those
 * three fields as empty strings. Title and description always come from the item, and the stream
 * text is always cleared.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83100TrackInfoCallback implements MetadataListener {
	final Audio83100 audioActivity;
	final AudioItem item;
	
	Audio83100TrackInfoCallback(Audio83100 activity, AudioItem audioItem)
	{
		audioActivity = activity;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo metadata)
	{
		audioActivity.removeDialog(3);
		audioActivity.hideProgressSpinner();
		
		// Update object properties (to display on show dialog)
		audioActivity.trackInfoTitle = item.getTitle();
		
		if (metadata != null) {
			audioActivity.trackInfoArtist = metadata.getArtist();
			audioActivity.trackInfoAlbum = metadata.getAlbum();
			audioActivity.trackInfoYear = metadata.getYear();
		} else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}
		
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();
		
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.pendingTrackInfoItem = null;
		audioActivity.showDialog(2);
	}
}
