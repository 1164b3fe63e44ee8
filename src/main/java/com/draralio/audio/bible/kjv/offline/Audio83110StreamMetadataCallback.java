/*
 * Handles the end of a stream-metadata lookup for one item: it closes dialog 3, clears the host's
 * trackInfoTask, fills the host's track-info fields and opens dialog 2. A missing or empty result
 * leaves only the item title and a blank shoutcast block. Otherwise the stream's song title is
 * appended under the item title and a status and listener summary is built from the result.
 * Artist, album and year are blanked in every case and the description comes from the item.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83110StreamMetadataCallback implements MetadataListener2 {
    final Audio83110 audio;
    final AudioItem item;

    Audio83110StreamMetadataCallback(final Audio83110 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Called when stream metadata finishes loading
    @Override
    public final void onStreamMetadataLoaded(final StreamMetadata result) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        // The comparison with StreamMetadata.empty() uses ==, so only that exact instance is
        // treated as empty; a separate empty-looking result takes the else branch.
        if (result == null || result == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            final String newLine = System.getProperty("line.separator");
            final String streamTitle = result.getSongTitle();
            // Example: item title "Psalm 23" and stream title "Live" give "Psalm 23", a blank
            // line, then "Live"; an empty stream title leaves just the item title.
            if (streamTitle.length() > 0) {
                final String itemTitle = item.getTitle();
                audio.trackInfoTitle = itemTitle
                        + newLine
                        + newLine
                        + streamTitle;
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            String status = audio.getString(R.string.metadata_status_offline);
            // Any nonzero status selects the online string; only zero keeps offline.
            if (result.getStatus() != 0) {
                status = audio.getString(R.string.metadata_status_online);
            }
            // The block has five lines joined by the platform line separator: status, current and
            // unique listeners together, peak listeners, max listeners and bitrate.
            audio.trackInfoShoutcast = status
                    + newLine
                    + audio.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()),
                    Integer.valueOf(result.getUniqueListeners()))
                    + newLine
                    + audio.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))
                    + newLine
                    + audio.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))
                    + newLine
                    + audio.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()));
        }
        // Every field dialog 2 reads is set before showDialog, so the dialog is prepared from this
        // result and not from an earlier track.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
