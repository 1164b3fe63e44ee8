/*
 * Shows dialog id 2 for an AudioItem with no stream metadata: removes dialog id 3, clears the
 * pending task and item, and fills Audio83059's info fields from the item's title and description
 * alone.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoRefresher implements Runnable {
    final Audio83059 activity;

    final AudioItem item;


    TrackInfoRefresher(Audio83059 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    public void run() {

        activity.removeDialog(3);


        this.activity.infoTask = null;

        this.activity.pendingTrackItem = null;

        // These leave the same field values as MetadataUpdateCallback does when metadata is
        // missing.
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoStreamStatus = "";
        this.activity.infoDetails = this.item.getDescription();

        this.activity.infoScrollY = 0;

        this.activity.infoDialogShown = true;

        this.activity.showDialog(2);
    }
}
