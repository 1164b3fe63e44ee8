/*
 * Fallback that opens dialog 2 with only the item's title and description. It closes dialog 3 and
 * the spinner and clears the pending item. Artist, album, year and stream text are blanked before
 * the dialog is shown.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83100TrackInfoRunnable implements Runnable {
	final Audio83100 audioActivity;
	final AudioItem item;
	
	Audio83100TrackInfoRunnable(Audio83100 activity, AudioItem audioItem)
	{
		audioActivity = activity;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		audioActivity.removeDialog(3);
		audioActivity.hideProgressSpinner();
		audioActivity.pendingTrackInfoItem = null;
		
		// Update object properties (to display on show dialog)
		audioActivity.trackInfoTitle = item.getTitle();
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();
		
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		
		audioActivity.showDialog(2);
	}
}
