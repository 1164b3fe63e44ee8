/*
 * Does for Audio83060 what MetadataUpdateCallback does for Audio83059: once stream metadata
 * arrives it removes dialog id 3, fills the trackInfo fields and shows dialog id 2. When the
 * metadata is missing, only the item's title is kept and the status text is left empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class RadioMetadataCallback implements MetadataListener2 {
    final Audio83060 activity;

    final AudioItem item;


    RadioMetadataCallback(Audio83060 paramAudio83060, AudioItem paramAudioItem) {
        this.activity = paramAudio83060;
        this.item = paramAudioItem;
    }


    public void onStreamMetadataLoaded(StreamMetadata paramStreamStatus) {

        activity.removeDialog(3);


        // Cleared before the dialog opens, so trackInfoTask no longer refers to the finished
        // fetch.
        this.activity.trackInfoTask = null;

        // Only the exact StreamMetadata.empty() instance counts as empty, because the check compares
        // references.
        if ((paramStreamStatus != null) && (paramStreamStatus != StreamMetadata.empty())) {

            String str = System.getProperty("line.separator");

            if (paramStreamStatus.getSongTitle().length() > 0) {
                // Example: title "A" and song "B" give "A", a blank line, then "B"; an empty song
                // title leaves just "A".
                this.activity.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamStatus.getSongTitle());
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online or offline (any status other than 0 means online), current and
            // unique listeners, peak, max, then bitrate.
            this.activity.trackInfoShoutcast = (
                    (paramStreamStatus.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + str + this.activity
                            .getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamStatus.getCurrentListeners()), Integer.valueOf(paramStreamStatus.getUniqueListeners())) + str + this.activity
                            .getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamStatus.getPeakListeners())) + str + this.activity
                            .getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamStatus.getMaxListeners())) + str + this.activity
                            .getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamStatus.getBitrate())));
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        // Artist, album and year get no value from the metadata and are emptied; trackInfoPath
        // takes the item's description.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoPath = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
