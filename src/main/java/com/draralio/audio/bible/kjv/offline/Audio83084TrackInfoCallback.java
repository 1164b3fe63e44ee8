package com.draralio.audio.bible.kjv.offline;

/** Shows metadata dialog. */
final class Audio83084TrackInfoCallback implements MetadataListener {
    /**
     * The item supplies the title and description; the metadata supplies the rest.
     */
    Audio83084TrackInfoCallback(final Audio83084 outerInstance,
                        final AudioItem item) {
        owner = outerInstance;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);        // Remove progress dialog
        owner.expandTask = null;

        owner.trackInfoTitle = item.getTitle();

        // A null result still shows the dialog with blank artist, album and year.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // Unlike the stream callback, this path never fills stream info.
        owner.trackInfoShoutcast = "";   // No stream info available from this source

        owner.trackInfoArt = item.getDescription();

        owner.trackInfoScrollY = 0;

        // The flag is set before the dialog is shown.
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;

        owner.showDialog(2);
    }

    private final Audio83084 owner;
    private final AudioItem item;
}
