/*
 * When stream metadata for an item arrives, closes dialog 3 and the spinner, fills the activity's
 * trackInfo fields from the item and the metadata, and opens dialog 2 last. Usable metadata adds
 * the song title and a block of server status lines; without it only the item's title and
 * description are kept. Artist, album and year are always blanked on this path.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83100StreamInfoCallback implements MetadataListener2 {
	final Audio83100 audioActivity;
	final AudioItem item;
	
	Audio83100StreamInfoCallback(Audio83100 audio, AudioItem audioItem)
	{
		audioActivity = audio;
		item = audioItem;
	}
	
	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata)
	{
		audioActivity.removeDialog(3);
		audioActivity.hideProgressSpinner();
		
		// Update object properties (to display on show dialog)
		if (metadata != null && metadata != StreamMetadata.empty()) {
			// The status block is one entry per line, joined with the platform line separator:
			// online or offline (online when getStatus() is nonzero), current and unique
			// listeners, peak, max, then bitrate.
			String newLine = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Psalm 23" and song title "Verse" give "Psalm 23", two line
				// separators, then "Verse"; an empty song title leaves just "Psalm 23".
				audioActivity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				audioActivity.trackInfoTitle = item.getTitle();
			}
			
			// Format Shoutcast Metadata
			audioActivity.trackInfoShoutcast = 
					(metadata.getStatus() != 0 ? audioActivity.getString(R.string.metadata_status_online) : audioActivity.getString(R.string.metadata_status_offline))
					+ newLine + audioActivity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))
					+ newLine + audioActivity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))
					+ newLine + audioActivity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))
					+ newLine + audioActivity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		} else {
			// Leave title as it was passed in
			audioActivity.trackInfoTitle = item.getTitle();
			audioActivity.trackInfoShoutcast = "";
		}
		
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoDescription = item.getDescription();
		
		// showDialog(2) comes after every field is set, so each field already holds this item's
		// values when the dialog is requested.
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.pendingTrackInfoItem = null;
		audioActivity.showDialog(2);
	}
}
