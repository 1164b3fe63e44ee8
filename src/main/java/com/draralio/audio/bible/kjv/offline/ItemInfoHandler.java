package com.draralio.audio.bible.kjv.offline;

// Anonymous: TrackMetadataListener callback for Audio83067
final class ItemInfoHandler
        implements TrackMetadataListener {

    final Audio83067 audio;
    final AudioItem item;

    ItemInfoHandler(
            final Audio83067 activity,
            final AudioItem audioItem) {

        audio = activity;
        item = audioItem;
    }

    /**
     * Track counterpart of the stream status handler. Fills title, artist and album from the
     * metadata and clears the stream status text before showing dialog 2.
     */
    @Override
    public final void onMetadataLoaded(
            final TrackMetadata metadata) {

        audio.removeDialog(3);  // Dismiss progress dialog
        Audio83067.access$4400(audio);

        // Display track metadata popup
        audio.infoName = item.getName();

        // A null result still shows the dialog, with name and details only.
        if (metadata != null) {

            // Display item metadata
            audio.infoTitle = metadata.getTitle();
            audio.infoArtist = metadata.getArtist();
            audio.infoAlbum = metadata.getAlbum();

        }  // if
        else {

            audio.infoTitle = "";
            audio.infoArtist = "";
            audio.infoAlbum = "";

        }  // else

        // No stream status is available in this scenario
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDetails();

        Audio83067.access$4800(audio);
        audio.infoDialogShown = true;
        Audio83067.access$5100(audio);

        audio.showDialog(2);

    }  // onMetadataLoaded

}  // ItemInfoHandler
