/*
 * Turns stream metadata fetched for a live item into the activity's track info dialog. After
 * removing the waiting dialog and clearing the task, it builds the title and a multi-line server
 * status block when real metadata arrived. Otherwise it falls back to the item title with no
 * status. Artist, album and year are blanked on both paths, then the description, the scroll reset
 * and the showing flag are set before dialog 2 is shown.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83113StreamMetadataCallback implements MetadataListener2
{
	final Audio83113 activity;
	final AudioItem item;
	
	Audio83113StreamMetadataCallback(Audio83113 audio, AudioItem audioItem)
	{
		activity = audio;
		item = audioItem;
	}
	
	public void onStreamMetadataLoaded(StreamMetadata sm)
	{
		activity.removeDialog(3);
	
		activity.trackInfoTask = null;
	
		String lineSep = System.getProperty("line.separator");
		
		// Anything other than null or the StreamMetadata.empty() instance counts as real metadata;
		// example: item title "A" with song title "B" gives "A", a blank line, then "B".
		if (sm != null && sm != StreamMetadata.empty())
		{
			/* Retrieved Stream Metadata. This is a Shoutcast Server's
				   metadata */
			
			if (sm.getSongTitle().length() > 0)
			{
				/* Shoutcast Server supplied currentsong metadata. */
				activity.trackInfoTitle = item.getTitle()
					+ lineSep + lineSep
					+ sm.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			String status;
			
			// A non-zero status selects the online text, zero the offline text.
			if (sm.getStatus() != 0)
			{
				String pattern = activity.getString(R.string.metadata_status_online);
				status = pattern;
			}
			else
			{
				String pattern = activity.getString(R.string.metadata_status_offline);
				status = pattern;
			}
			
			String listeners;
			
			{
				int current = sm.getCurrentListeners();
				int unique = sm.getUniqueListeners();
				listeners = activity.getString(R.string.metadata_current_listeners, current, unique);
			}
			
			String peakListeners;
			
			{
				int peak = sm.getPeakListeners(); 
				peakListeners = activity.getString(R.string.metadata_peak_listeners, peak);
			}
			
			String totalListeners;
			
			{
				int max = sm.getMaxListeners(); 
				totalListeners = activity.getString(R.string.metadata_max_listeners, max);
			}
			
			String bitRate; 
			
			{
				int rate = sm.getBitrate(); 
				bitRate = activity.getString(R.string.metadata_bitrate, rate);
			}
			
			// Five lines joined with the platform line separator and no trailing separator:
			// status, current and unique listeners, peak, maximum, then bit rate.
			activity.trackInfoShoutcast =
				status + lineSep
				+ listeners + lineSep
				+ peakListeners + lineSep
				+ totalListeners + lineSep
				+ bitRate;

		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		// Streams carry no artist, album or year, so these are blanked whichever branch ran above.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
