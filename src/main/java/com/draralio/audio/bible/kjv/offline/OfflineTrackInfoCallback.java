/*
 * Receives loaded metadata for one item and opens the info dialog with it. It removes the
 * INFO_PROGRESS dialog and clears trackInfoTask. It then copies artist, album and year from the
 * TrackInfo, or blanks them when it is null, and shows INFO_DIALOG.
 */
package com.draralio.audio.bible.kjv.offline;

final class OfflineTrackInfoCallback implements MetadataListener {
    OfflineTrackInfoCallback(Audio83082 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.activity.removeDialog(Audio83082.INFO_PROGRESS);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo leaves the three fields as empty strings, and the dialog still opens
        // with the title and description.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Fields are filled after the task is cleared and before the scroll offset is reset, and
        // showingTrackInfo is set before showDialog.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // trackInfoItem is cleared only after every field is filled, just before the dialog is
        // shown.
        this.activity.trackInfoItem = null;
        this.activity.showDialog(Audio83082.INFO_DIALOG);
    }

    final Audio83082 activity;
    final AudioItem item;
}
