/*
 * Handles stream metadata loaded for one audio item: removes dialog 3, drops the expand task,
 * rebuilds the owner's track info fields from the item and metadata, then shows dialog 2. Stream
 * status and listener figures become separator-joined lines in trackInfoShoutcast; artist, album
 * and year are blanked on every path.
 */
package com.draralio.audio.bible.kjv.offline;

/** Shows metadata dialog. */
final class Audio83084StreamMetadataCallback implements MetadataListener2 {
    /**
     * The item supplies the title and description shown beside the stream data.
     */
    Audio83084StreamMetadataCallback(final Audio83084 outerInstance,
                            final AudioItem item) {
        owner = outerInstance;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        owner.removeDialog(3); // Remove progress dialog
        owner.expandTask = null; // The finished task is dropped

        // Only a null result or the StreamMetadata.empty() instance itself, compared by reference,
        // takes the plain-title fallback below.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            final String separator = System.getProperty("line.separator");
            // Example: item title "Psalms" with song title "Psalm 23" gives "Psalms", two line
            // separators, then "Psalm 23", leaving a blank line between them.
            if (metadata.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + separator + separator +
                        metadata.getSongTitle();
            }
            else {
                owner.trackInfoTitle = item.getTitle();
            }

            // Status 0 picks the offline string and any other value the online one; four formatted
            // lines follow, each joined by the platform line separator.
            owner.trackInfoShoutcast =
                (metadata.getStatus() != 0 ?
                    owner.getString(R.string.metadata_status_online) :
                    owner.getString(R.string.metadata_status_offline)) +
                separator +
                owner.getString(R.string.metadata_current_listeners,
                        metadata.getCurrentListeners(),
                        metadata.getUniqueListeners()) +
                separator +
                owner.getString(R.string.metadata_peak_listeners,
                        metadata.getPeakListeners()) +
                separator +
                owner.getString(R.string.metadata_max_listeners,
                        metadata.getMaxListeners()) +
                separator +
                owner.getString(R.string.metadata_bitrate,
                        metadata.getBitrate());
        }
        else {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = ""; // No stream info available
        }

        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";

        // The item description goes into trackInfoArt here.
        owner.trackInfoArt = item.getDescription();

        // The scroll offset resets so a later scroll restore puts the dialog at the top.
        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;

        owner.showDialog(2);
    }

    private final Audio83084 owner;
    private final AudioItem item;
}
