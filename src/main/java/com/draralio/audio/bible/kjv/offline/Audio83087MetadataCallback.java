package com.draralio.audio.bible.kjv.offline;

/**
 * Takes the stream metadata loaded for one playlist item and turns it into the activity's
 * track-info fields, then shows dialog 2. It first removes dialog 3 and hides the progress
 * indicator. It then builds a title and a multi-line status text, empties the fields it has no
 * data for, clears the pending item and sets showingTrackInfo.
 */
class Audio83087MetadataCallback
implements MetadataListener2 {
    final Audio83087 audio;
    final AudioItem item;
    
    Audio83087MetadataCallback(Audio83087 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    public void onStreamMetadataLoaded(StreamMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.hideProgressIndicator();
        // The result of StreamMetadata.empty() is matched by reference, not by equals, and is
        // treated the same as null.
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            // if there's no info available, load empty track info
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        else {
            // Lines are joined with the platform line separator. A song title is set apart by a
            // blank line, for example "Item", "", "Song".
            String divider = System.getProperty("line.separator");
            StringBuilder shoutcastBuilder = new StringBuilder();
            if (metadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + divider + divider + metadata.getSongTitle();
            }
            else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }

            String statusOnline;
            // Any non-zero status counts as online, and only 0 counts as offline.
            if (metadata.getStatus() != 0) {
                statusOnline = this.audio.getString(R.string.metadata_status_online);
            }
            else {
                statusOnline = this.audio.getString(R.string.metadata_status_offline);
            }
            shoutcastBuilder.append(statusOnline);
            shoutcastBuilder.append(divider);

            // The current and unique listener counts fill one two-argument format string. Each of
            // the other counts below fills its own one-argument string.
            Object[] listenerArgs = new Object[] {
                new Integer(metadata.getCurrentListeners()),
                new Integer(metadata.getUniqueListeners())
            };
            shoutcastBuilder.append(this.audio.getString(R.string.metadata_current_listeners, listenerArgs));
            shoutcastBuilder.append(divider);
            shoutcastBuilder.append(this.audio.getString(R.string.metadata_peak_listeners, new Integer(metadata.getPeakListeners())));
            shoutcastBuilder.append(divider);
            shoutcastBuilder.append(this.audio.getString(R.string.metadata_max_listeners, new Integer(metadata.getMaxListeners())));
            shoutcastBuilder.append(divider);
            shoutcastBuilder.append(this.audio.getString(R.string.metadata_bitrate, new Integer(metadata.getBitrate())));
            // The text ends with the bitrate line and has no trailing separator.
            this.audio.trackInfoShoutcast = shoutcastBuilder.toString();
        }

        // This callback has no album, artist or year, so both branches leave these fields empty.
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // A zero offset makes the scroll runnable put the dialog text back at its top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        // The dialog is shown only after every track-info field has been assigned.
        this.audio.showDialog(2);
    }
}
