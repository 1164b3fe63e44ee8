/*
 * Completion handler for an Audio83059 track-info lookup. It dismisses the progress dialog (id 3)
 * and copies title and description from the item, and artist, album and genre from the loaded
 * metadata, into the activity's info fields. It then shows the info dialog (id 2).
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83059TrackInfoCallback implements MetadataListener {
    final Audio83059 activity;

    final AudioItem item;


    Audio83059TrackInfoCallback(Audio83059 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {

        activity.removeDialog(3);


        this.activity.infoTask = null;

        this.activity.infoTitle = this.item.getTitle();

        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.getArtist();
            this.activity.infoAlbum = trackInfo.getAlbum();
            this.activity.infoGenre = trackInfo.getGenre();
        } else {
            // A null result still opens the dialog, with empty artist, album and genre.
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }

        this.activity.infoStreamStatus = "";
        this.activity.infoDetails = this.item.getDescription();
        this.activity.infoScrollY = 0;
        this.activity.infoDialogShown = true;


        this.activity.pendingTrackItem = null;

        this.activity.showDialog(2);
    }
}
