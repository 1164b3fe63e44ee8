package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from a stream's status and shows dialog 2.
 */
final class MetadataUpdateCallback implements StreamStatusListener {
    final Audio83059 activity;

    final AudioItem item;


    MetadataUpdateCallback(Audio83059 paramAudio83059, AudioItem paramAudioItem) {
        this.activity = paramAudio83059;
        this.item = paramAudioItem;
    }


    @Override
    public void onMetadataReceived(StreamStatus paramStreamStatus) {

        activity.removeDialog(3);


        Audio83059.access$4400(this.activity);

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
            this.activity.infoStreamStatus = (paramStreamStatus.getServerStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + str + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamStatus.getCurrentListeners()), Integer.valueOf(paramStreamStatus.getUniqueListeners())) + str + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamStatus.getPeakListeners())) + str + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamStatus.getMaxListeners())) + str + activity.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamStatus.getBitrate()));
        } else {
            // A null or empty status shows the title alone, with no status text.
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoStreamStatus = "";
        }

        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDetails = this.item.getDetails();
        Audio83059.access$4800(this.activity);
        this.activity.infoDialogShown = true;
        Audio83059.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
