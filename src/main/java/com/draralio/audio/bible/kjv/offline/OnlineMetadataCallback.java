/*
 * Receives stream metadata for one item and opens the track-info dialog with it. Null or empty
 * metadata yields just the item title and empty details. Otherwise the song title is appended, and
 * a status line plus listener and bitrate lines are built from string resources.
 */
package com.draralio.audio.bible.kjv.offline;

final class OnlineMetadataCallback implements MetadataListener2 {
    OnlineMetadataCallback(Audio83083 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        this.activity.removeDialog(Audio83083.DIALOG_PREPARE_TRACK_INFO);
        this.activity.pendingItem = null;
        // Both null and the StreamMetadata.empty() value lead to the plain title with no details.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoDetails = "";
        } else {
            // The platform line separator joins the lines, so the text follows the device's
            // newline convention.
            String newline = System.getProperty("line.separator");
            // For example, item title "Psalm 23" and song title "Track A" give "Psalm 23", a blank
            // line, then "Track A".
            if (metadata.getSongTitle().length() > 0) {
                this.activity.infoTitle = this.item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }

            // A nonzero status selects the online string, and zero selects the offline string.
            String statusText = metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            this.activity.infoDetails = statusText
                    + newline
                    + this.activity.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()})
                    + newline
                    + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()})
                    + newline
                    + this.activity.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()})
                    + newline
                    + this.activity.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()});
        }
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoFooter = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.infoDialogOpen = true;
        // expandTask is cleared only after every field is filled, just before showDialog.
        this.activity.expandTask = null;
        this.activity.showDialog(Audio83083.DIALOG_TRACK_INFO);
    }

    final Audio83083 activity;
    final AudioItem item;
}
