/*
 * Shows the track info dialog with only the item's title and description, blanking every other
 * field, after removing the waiting dialog and clearing the pending task and item.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83113TrackInfoApplier implements Runnable
{
	final Audio83113 activity;
	final AudioItem item;
	
	Audio83113TrackInfoApplier(Audio83113 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}
	
	public void run()
	{
		activity.removeDialog(3);
		
		activity.trackInfoTask = null;
		activity.trackInfoItem = null;
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
