/*
 * Builds the track info text for a stream item from loaded stream metadata, closes the progress
 * dialog and opens the track info dialog. Without metadata, only the item title is shown. With
 * metadata, the song title is appended, and trackInfoShoutcast gets a five-line block of online
 * state, listener counts and bitrate.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83065StreamInfoCallback implements MetadataListener2 {
    final Audio83065 activity;
    final AudioItem item;

    Audio83065StreamInfoCallback(Audio83065 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.draralio.audio.bible.kjv.offline.MetadataListener2
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        this.activity.removeDialog(Audio83065.DIALOG_TRACK_INFO_PROGRESS);
        this.activity.trackInfoLoader = null;
        // The result is compared with empty() by reference using ==, so only the very object that
        // empty() returns takes this branch.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.infoText = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // getSongTitle must be non-null here. Example with a "\n" separator: title "Radio" and
            // song "Hymn" give "Radio\n\nHymn"; an empty song title leaves just "Radio".
            if (streamMetadata.getSongTitle().length() > 0) {
                this.activity.infoText = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.activity.infoText = this.item.getTitle();
            }
            // Any non-zero status counts as online. The platform separator joins five lines:
            // status, current and unique listeners, peak listeners, max listeners, and bitrate.
            this.activity.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + property + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + property + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + property + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + property + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        }
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.dialogActive = true;
        this.activity.gettingTrackInfoItem = null;
        this.activity.showDialog(Audio83065.DIALOG_TRACK_INFO);
    }
}
