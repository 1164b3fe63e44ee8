/*
 * Replaces Audio83058's progress dialog with DIALOG_TRACK_INFO for an AudioItem, filling the
 * trackInfo fields from the item's title and description and emptying the rest.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoUpdater implements Runnable {
    final Audio83058 activity;

    final AudioItem item;


    TrackInfoUpdater(Audio83058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public void run() {

        activity.removeDialog(Audio83058.DIALOG_TRACK_INFO_PROGRESS);


        // With infoTask cleared, PlayerDialogCancelTaskListener does nothing if a cancel comes
        // afterwards.
        this.activity.infoTask = null;


        this.activity.gettingTrackInfoItem = null;

        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetails = this.item.getDescription();

        this.activity.infoScrollY = 0;

        // PlayerDialogCancelListener or PlayerDialogClickListener sets this back to false.
        this.activity.infoDialogShown = true;

        this.activity.showDialog(Audio83058.DIALOG_TRACK_INFO);
    }
}
