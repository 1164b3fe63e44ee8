/*
 * Receives loaded metadata for one item and opens the online screen's track-info dialog. It
 * removes the preparing dialog and clears pendingItem, copies artist, album and year or blanks
 * them for a null TrackInfo, and leaves the details text empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class OnlineTrackInfoCallback implements MetadataListener {
    OnlineTrackInfoCallback(Audio83083 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.activity.removeDialog(Audio83083.DIALOG_PREPARE_TRACK_INFO);
        this.activity.pendingItem = null;
        this.activity.infoTitle = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings, and the dialog still
        // opens.
        if (info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // Details stay empty here; only the stream metadata callback fills them.
        this.activity.infoDetails = "";
        this.activity.infoFooter = this.item.getDescription();
        // Fields are filled before the scroll offset is reset, and infoDialogOpen is set before
        // showDialog.
        this.activity.trackInfoScrollY = 0;
        this.activity.infoDialogOpen = true;
        // expandTask is cleared only after the fields are set, just before the dialog is shown.
        this.activity.expandTask = null;
        this.activity.showDialog(Audio83083.DIALOG_TRACK_INFO);
    }

    final Audio83083 activity;
    final AudioItem item;
}
