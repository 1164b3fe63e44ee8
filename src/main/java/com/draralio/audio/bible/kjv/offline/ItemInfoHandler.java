package com.draralio.audio.bible.kjv.offline;

// Anonymous: TrackMetadataListener callback for Audio83067
final class ItemInfoHandler
        implements MetadataListener {

    final Audio83067 audio;
    final AudioItem item;

    ItemInfoHandler(
            final Audio83067 activity,
            final AudioItem audioItem) {

        audio = activity;
        item = audioItem;
    }

    /**
     * Track counterpart of the stream status handler. Fills artist, album and year from the
     * metadata and clears the stream status text before showing dialog 2.
     */
    @Override
    public final void onMetadataLoaded(
            final TrackInfo metadata) {

        audio.removeDialog(Audio83067.DIALOG_PREPARE_TRACK_INFO);  // Dismiss progress dialog
        audio.pendingItem = null;

        // Display track metadata popup
        audio.infoName = item.getTitle();

        // A null result still shows the dialog, with name and details only.
        if (metadata != null) {

            // Display item metadata
            audio.infoYear = metadata.getYear();
            audio.infoArtist = metadata.getArtist();
            audio.infoAlbum = metadata.getAlbum();

        }  // if
        else {

            audio.infoYear = "";
            audio.infoArtist = "";
            audio.infoAlbum = "";

        }  // else

        // No stream status is available in this scenario
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDescription();

        audio.infoScrollY = 0;
        audio.infoDialogShown = true;
        audio.infoTask = null;

        audio.showDialog(Audio83067.DIALOG_TRACK_INFO);

    }  // onMetadataLoaded

}  // ItemInfoHandler
