/*
 * Receives loaded stream metadata for one item, fills the activity's track-info fields from it,
 * and shows dialog 2 after removing dialog 3 and clearing the pending task. Stream status,
 * listener counts and bitrate are joined into trackInfoShoutcast. Artist, album and year are
 * always blanked, and the description always comes from the item.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83086StreamMetadataCallback implements MetadataListener2 {
    private final Audio83086 audio;
    private final AudioItem item;

    Audio83086StreamMetadataCallback(final Audio83086 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onStreamMetadataLoaded(final StreamMetadata status) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        // Null and the empty marker are handled alike: the title alone is shown and the stats text
        // is left empty.
        if (status != null && status != StreamMetadata.empty()) {
            final String nl = System.getProperty("line.separator");
            // With a song title, the result is the item title, two line separators, then the song
            // title.
            if (status.getSongTitle().length() > 0) {
                audio.trackInfoTitle = new StringBuilder()
                        .append(item.getTitle()).append(nl).append(nl).append(
                                status.getSongTitle()).toString();
            }
            else {
                audio.trackInfoTitle = item.getTitle();
            }
            String statusText;
            // Any nonzero status reads as online, and zero reads as offline.
            if (status.getStatus() != 0) {
                statusText = audio
                        .getString(R.string.metadata_status_online);
            }
            else {
                statusText = audio
                        .getString(R.string.metadata_status_offline);
            }
            // Builds five lines joined by the platform separator: status, current and unique
            // listeners, peak, max and bitrate.
            audio.trackInfoShoutcast = new StringBuilder().append(statusText)
                    .append(nl).append(
                            audio.getString(
                                    R.string.metadata_current_listeners,
                                    new Object[] {
                                            new Integer(status
                                                    .getCurrentListeners()),
                                            new Integer(status
                                                    .getUniqueListeners()) }))
                    .append(nl).append(
                            audio.getString(R.string.metadata_peak_listeners,
                                    new Object[] { new Integer(status
                                            .getPeakListeners()) })).append(nl)
                    .append(
                            audio.getString(R.string.metadata_max_listeners,
                                    new Object[] { new Integer(status
                                            .getMaxListeners()) })).append(nl)
                    .append(
                            audio.getString(R.string.metadata_bitrate,
                                    new Object[] { new Integer(status
                                            .getBitrate()) })).toString();
        }
        else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // trackInfoScrollY is the offset that Audio83086ScrollToPositionRunnable restores, so the
        // info opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Cleared before showDialog, as the cancel listener also does, so no stale item carries
        // over.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
