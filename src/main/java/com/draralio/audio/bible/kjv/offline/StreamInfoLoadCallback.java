/*
 * Receives stream metadata for one AudioItem, fills Audio83079's track-info fields, then shows
 * dialog 2 in place of dialog 3. With no usable metadata the title is just the item title and the
 * status text is empty; otherwise the song title is appended and a five-line status block is built
 * from the metadata's counts. Artist, album and year are blanked in every case, the description
 * comes from the item, and the scroll offset and pending item are reset.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamInfoLoadCallback
    implements MetadataListener2
{

    StreamInfoLoadCallback(Audio83079 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata)
    {
        // Dialog 3 is removed and the task reference cleared first, so the activity shows no load
        // in progress before the result dialog opens.
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        // Both null and the shared StreamMetadata.empty() instance count as having no metadata.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String lineBreak = System.getProperty("line.separator");
            // Example: item title X with song title S gives X, two line separators, then S; an
            // empty song title leaves just X.
            if(metadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineBreak).append(lineBreak).append(metadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online. This is followed by
            // current/unique listeners, peak listeners, max listeners and bitrate, one per line.
            audio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)).append(lineBreak).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineBreak).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineBreak).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineBreak).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.scrollOffset = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio83079 audio;
    final AudioItem item;
}
