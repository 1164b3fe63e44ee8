/*
 * Turns stream metadata fetched for one AudioItem into Audio83059's info fields and swaps dialog
 * id 3 for dialog id 2. Usable metadata adds the song title to the item title and builds a
 * five-line status text; otherwise only the item's title and description are used.
 */
package com.draralio.audio.bible.kjv.offline;

final class MetadataUpdateCallback implements MetadataListener2 {
    final Audio83059 activity;

    final AudioItem item;


    MetadataUpdateCallback(Audio83059 paramAudio83059, AudioItem paramAudioItem) {
        this.activity = paramAudio83059;
        this.item = paramAudioItem;
    }


    @Override
    public void onStreamMetadataLoaded(StreamMetadata paramStreamStatus) {

        activity.removeDialog(3);


        // With infoTask null, StreamDialogCancelTaskListener finds nothing to cancel.
        this.activity.infoTask = null;

        // Only the exact StreamMetadata.empty() instance counts as empty, because the check compares
        // references.
        if ((paramStreamStatus != null) && (paramStreamStatus != StreamMetadata.empty())) {

            // Two separators leave a blank line: item title "A" and song title "B" give "A", an
            // empty line, then "B".
            String str = System.getProperty("line.separator");

            if (paramStreamStatus.getSongTitle().length() > 0) {
                this.activity.infoTitle = (this.item.getTitle() + str + str + paramStreamStatus.getSongTitle());
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }
            // A status of 0 picks the offline line and any other value the online one; listener
            // counts and bitrate then fill four format strings, one per line.
            this.activity.infoStreamStatus = (paramStreamStatus.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + str + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamStatus.getCurrentListeners()), Integer.valueOf(paramStreamStatus.getUniqueListeners())) + str + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamStatus.getPeakListeners())) + str + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamStatus.getMaxListeners())) + str + activity.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamStatus.getBitrate()));
        } else {
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoStreamStatus = "";
        }

        // Fields the metadata does not supply are emptied so values from an earlier item do not
        // linger.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDetails = this.item.getDescription();
        this.activity.infoScrollY = 0;
        this.activity.infoDialogShown = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
