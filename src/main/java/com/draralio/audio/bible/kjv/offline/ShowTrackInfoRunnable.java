package com.draralio.audio.bible.kjv.offline;

/**
 * Shows dialog 2 with only the item's title and URL; every other field is cleared.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Audio83101 audioActivity;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Audio83101 activity, AudioItem audioItem)
	{
		audioActivity = activity;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		audioActivity.removeDialog(3);
		Audio83101.hideProgressSpinner(audioActivity);
		// Pending state is cleared before the fields are filled, unlike in the metadata callbacks.
		Audio83101.clearPendingTrackInfo(audioActivity);
		
		// Update object properties (to display on show dialog)
		audioActivity.trackInfoTitle = item.getTitle();
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoUrl = item.getUrl();
		
		Audio83101.refreshTrackInfoView(audioActivity);
		audioActivity.showingTrackInfo = true;
		
		audioActivity.showDialog(2);
	}
}
