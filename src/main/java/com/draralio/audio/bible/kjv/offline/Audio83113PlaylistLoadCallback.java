/*
 * Turns the result of a track metadata read into the activity's track info dialog. It drops the
 * waiting dialog and the task reference, then copies title and description from the AudioItem it
 * was built with. Artist, album and year come from the TrackInfo, or are blanked when the info is
 * null. The Shoutcast text and scroll position are cleared before dialog 2 is shown.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83113PlaylistLoadCallback implements MetadataListener
{
	final Audio83113 activity;
	final AudioItem item;
	
	Audio83113PlaylistLoadCallback(Audio83113 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}
	
	public void onMetadataLoaded(TrackInfo info)
	{
		/* 3 is the waiting dialog, 2 the track info dialog */
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		// Set before the dialog opens; Audio83113DismissFlagOnCancel and Audio83113DismissFlagOnClick reset it
		// to false.
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
