/*
 * Receives loaded metadata for one item, removes dialog 3 and clears pendingTask, then fills the
 * activity's track-info fields from the item and the metadata and shows dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoCallbackSecondary implements MetadataListener
	{
	private final Audio83086 audio;
	private final AudioItem item;

	TrackInfoCallbackSecondary(final Audio83086 audio, final AudioItem item)
		{
		this.audio = audio;
		this.item = item;
		}

	public final void onMetadataLoaded(final TrackInfo metadata)
		{
		audio.removeDialog(3);
		audio.pendingTask = null;
		audio.trackInfoTitle = item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year set blank instead of
		// skipped.
		if (metadata != null)
			{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
			}
		else
			{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(2);
		}
	}
