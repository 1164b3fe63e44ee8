/*
 * For Audio83086, removes dialog 3, clears pendingTask and trackInfoItem, fills the title and
 * description from the item and blanks the other fields, as the metadata callback does for null
 * metadata. It then shows dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackSetupRunnableSecondary implements Runnable
	{
	private final Audio83086 audio;
	private final AudioItem item;

	TrackSetupRunnableSecondary(final Audio83086 audio, final AudioItem item)
		{
		this.audio = audio;
		this.item = item;
		}

	public final void run()
		{
		audio.removeDialog(3);
		audio.pendingTask = null;
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		}
	}
