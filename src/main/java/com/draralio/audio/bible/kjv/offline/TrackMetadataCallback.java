/*
 * Handles stream metadata: it closes the progress dialog, builds the title and a multi-line stream
 * status text, and blanks the tag fields. It then resets the scroll and opens the track info
 * dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackMetadataCallback implements MetadataListener2 {
    final Audio83066 owner;
    final AudioItem item;

    TrackMetadataCallback(Audio83066 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        this.owner.removeDialog(Audio83066.DIALOG_TRACK_INFO_PROGRESS);
        this.owner.trackInfoLoader = null;
        // StreamMetadata.empty() is compared by identity, so only that exact instance or null
        // takes the plain path with a blank status text.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: item title "T" and song title "S" with a "\n" separator give "T\n\nS";
                // an empty song title leaves the item title unchanged.
                this.owner.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.owner.trackInfoTitle = this.item.getTitle();
            }
            // Five lines are joined by the line separator: online or offline by a non-zero status,
            // current and unique listeners, peak listeners, maximum listeners and bitrate, each
            // from a formatted string resource.
            this.owner.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online)
                    : this.owner.getString(R.string.metadata_status_offline)).append(property)
                    .append(this.owner.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()),
                    Integer.valueOf(streamMetadata.getUniqueListeners()))).append(property)
                    .append(this.owner.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))).append(property)
                    .append(this.owner.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))).append(property)
                    .append(this.owner.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()))).toString();
        }
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.gettingTrackInfoItem = null;
        this.owner.showDialog(Audio83066.DIALOG_TRACK_INFO);
    }
}
