/*
 * Fills the Audio83081 track-info fields from loaded stream metadata and opens the track-info
 * dialog once the waiting dialog is closed. The title joins the item title and the song title. The
 * stream text lists the status, listener counts, peak, maximum and bitrate on separate lines, and
 * the tag fields are blanked.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83081StreamInfoCallback implements MetadataListener2 {
    final AudioItem item;
    final Audio83081 audio;

    Audio83081StreamInfoCallback(Audio83081 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        this.audio.removeDialog(Audio83081.DIALOG_GETTING_TRACK_INFO);
        this.audio.infoLoadTask = null;
        // This is a reference comparison, so only the instance from empty() counts as empty; in
        // that case the dialog shows just the title and description.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            String lineBreak = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Item "Genesis" with song "Chapter 1" gives "Genesis", a blank line, then
                // "Chapter 1".
                this.audio.trackInfoTitle = this.item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // A nonzero status selects the online text, and zero selects the offline text.
            this.audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + lineBreak + this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + lineBreak + this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + lineBreak + this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + lineBreak + this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        // Only the track callback fills artist, album and year, so values from an earlier item are
        // cleared here.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Clearing the pending item and the task reference marks the lookup as done before the
        // dialog is shown.
        this.audio.pendingTrackInfoItem = null;
        this.audio.showDialog(Audio83081.DIALOG_TRACK_INFO);
    }
}
