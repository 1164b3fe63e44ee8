/*
 * Fills the info fields from loaded stream metadata and shows dialog 2. The title gains the
 * current song, and the shoutcast text becomes a status line followed by listener and bitrate
 * lines. Artist, album and year are always emptied here.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83092StreamMetadataCallback implements MetadataListener2 {
    final Audio83092 audio;
    final AudioItem item;

    Audio83092StreamMetadataCallback(Audio83092 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        // Falls back to the plain title when metadata is null or is the very object
        // StreamMetadata.empty() returns, compared by reference.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.audio.infoTitle = this.item.getTitle();
            this.audio.infoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // Example: item title Sermon and song title Psalm 23 give Sermon, a blank line, then
            // Psalm 23, because two separators are inserted.
            if (metadata.getSongTitle().length() > 0) {
                this.audio.infoTitle = this.item.getTitle() + sep + sep + metadata.getSongTitle();
            } else {
                this.audio.infoTitle = this.item.getTitle();
            }
            // Any nonzero status reads as online. The five parts are joined by the line separator,
            // and current and unique listeners share one line.
            this.audio.infoShoutcast = (metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + sep + this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + sep + this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + sep + this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + sep + this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrackItem = null;
        this.audio.showDialog(2);
    }
}
