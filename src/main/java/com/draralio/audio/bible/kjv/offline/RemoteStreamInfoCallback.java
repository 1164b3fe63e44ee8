/*
 * Builds Audio83094's trackInfoTitle and the trackInfoShoutcast statistics text from stream
 * metadata loaded for one item. It resets the scroll offset and pendingTrackItem, then shows
 * DIALOG_TRACK_INFO after removing DIALOG_GETTING_TRACK_INFO. Missing metadata yields the plain
 * item title and an empty statistics text.
 */
package com.draralio.audio.bible.kjv.offline;

final class RemoteStreamInfoCallback implements MetadataListener2 {
    final Audio83094 audio;
    final AudioItem item;

    RemoteStreamInfoCallback(Audio83094 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fills the trackInfo fields from stream metadata and opens dialog 2; dialog 3 and the
     * info task are dropped first.
     */
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        audio.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
        audio.infoTask = null;
        // Null and the shared empty metadata instance, compared by reference, both fall back to
        // the bare item title.
        if(streamMetadata != null && streamMetadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line: item title, empty line, song
            // title.
            if(streamMetadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streamMetadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // Five lines, each from a formatted string resource. The first reads offline when
            // status is 0 and online otherwise. The others give current and unique listeners, peak
            // listeners, max listeners and bitrate.
            StringBuilder shoutcastText = (new StringBuilder()).append(streamMetadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)).append(lineSeparator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getPeakListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streamMetadata.getMaxListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streamMetadata.getBitrate())
            }));
            audio.trackInfoShoutcast = shoutcastText.toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank for streams; the item's description goes to
        // trackInfoDescription.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset goes back to 0 so the dialog opens at the top, and pendingTrackItem is
        // cleared before the dialog is shown.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(Audio83094.DIALOG_TRACK_INFO);
    }
}
