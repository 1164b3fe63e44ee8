/*
 * Builds Audio83093's info title and a multi-line stream statistics text from stream metadata
 * loaded for one item. It blanks the track fields and shows dialog 2 scrolled to the top. When the
 * metadata is missing, the plain item title is shown with no statistics.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83093StreamInfoCallback implements MetadataListener2 {
    final Audio83093 audio;
    final AudioItem item;

    Audio83093StreamInfoCallback(Audio83093 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fills the info fields from stream metadata and opens dialog 2; dialog 3 and the info task
     * are stopped first.
     */
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        audio.removeDialog(3);
        audio.infoTask = null;
        // Null and the shared empty metadata instance, compared by reference, both take the
        // fallback path.
        if(streamMetadata != null && streamMetadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after one blank line: item title,
            // empty line, song title.
            if(streamMetadata.getSongTitle().length() > 0)
                audio.infoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streamMetadata.getSongTitle()).toString();
            else
                audio.infoTitle = item.getTitle();
            // The statistics text has five lines, each from a formatted string resource. The first
            // reads offline when status is 0 and online for any other value. The others give
            // current and unique listeners, peak listeners, max listeners and bitrate.
            StringBuilder shoutcastText = (new StringBuilder()).append(streamMetadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)).append(lineSeparator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getPeakListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getMaxListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streamMetadata.getBitrate())
            }));
            audio.infoShoutcast = shoutcastText.toString();
        } else
        {
            audio.infoTitle = item.getTitle();
            audio.infoShoutcast = "";
        }
        // Artist, album and year are always blank here, and infoDetail takes the item's
        // description.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoDetail = item.getDescription();
        // The scroll offset starts at 0 and pendingTrackItem is cleared before dialog 2 is shown.
        audio.infoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
