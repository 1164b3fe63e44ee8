package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from loaded track metadata and replaces dialog 3 with dialog 2.
 */
final class OnlineTrackInfoCallback implements MetadataListener {
    OnlineTrackInfoCallback(Audio83083 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.activity.removeDialog(3);
        Audio83083.resetInfoFields(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // Null metadata still opens the dialog, with artist, album and year blank.
        if (info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoDetails = "";
        this.activity.infoFooter = this.item.getSubtitle();
        // Fields are filled after resetInfoFields and before prepareInfoDialog, and infoDialogOpen
        // is set before showDialog.
        Audio83083.prepareInfoDialog(this.activity);
        this.activity.infoDialogOpen = true;
        Audio83083.refreshInfoView(this.activity);
        this.activity.showDialog(2);
    }

    final Audio83083 activity;
    final AudioItem item;
}
