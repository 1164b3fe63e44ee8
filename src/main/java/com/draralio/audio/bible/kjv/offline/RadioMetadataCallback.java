package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from a stream's status and shows dialog 2. Dialog 3 is removed first.
 */
final class RadioMetadataCallback implements StreamStatusListener {
    final Audio83060 activity;

    final AudioItem item;


    RadioMetadataCallback(Audio83060 paramAudio83060, AudioItem paramAudioItem) {
        this.activity = paramAudio83060;
        this.item = paramAudioItem;
    }


    public void onMetadataReceived(StreamStatus paramStreamStatus) {

        activity.removeDialog(3);


        Audio83060.access$4400(this.activity);

        // Only the exact StreamStatus.empty() instance counts as empty, because the check compares
        // references.
        if ((paramStreamStatus != null) && (paramStreamStatus != StreamStatus.empty())) {

            String str = System.getProperty("line.separator");

            if (paramStreamStatus.getCurrentSong().length() > 0) {
                // A non-empty current song goes after a blank line, e.g. "Title" + sep + sep +
                // "Song".
                this.activity.infoTitle = (this.item.getTitle() + str + str + paramStreamStatus.getCurrentSong());
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }
            // Builds five lines. The first reads online when the server status is nonzero and
            // offline otherwise. Then come current and unique listeners, peak, max and bitrate.
            this.activity.infoStreamStatus = (
                    (paramStreamStatus.getServerStatus() != 0 ? activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + str + this.activity
                            .getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamStatus.getCurrentListeners()), Integer.valueOf(paramStreamStatus.getUniqueListeners())) + str + this.activity
                            .getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamStatus.getPeakListeners())) + str + this.activity
                            .getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamStatus.getMaxListeners())) + str + this.activity
                            .getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamStatus.getBitrate())));
        } else {
            // A null or empty status shows the title alone, with no status text.
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoStreamStatus = "";
        }

        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDetails = this.item.getDetails();
        Audio83060.access$4800(this.activity);
        this.activity.infoDialogShown = true;
        Audio83060.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
