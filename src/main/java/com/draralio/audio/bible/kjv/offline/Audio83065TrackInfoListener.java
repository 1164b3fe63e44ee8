/*
 * Builds the track-info dialog on the owning Audio83065 activity once a metadata lookup for one
 * item has finished. It closes the progress dialog, clears the loader and the pending item, and
 * fills the activity's info fields before showing DIALOG_TRACK_INFO. A null metadata result leaves
 * artist, album and year empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83065TrackInfoListener implements MetadataListener {
    final Audio83065 activity;
    final AudioItem item;

    Audio83065TrackInfoListener(Audio83065 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.draralio.audio.bible.kjv.offline.MetadataListener
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // removeDialog drops the managed progress dialog entirely, so the next showDialog for it
        // creates a fresh one.
        this.activity.removeDialog(Audio83065.DIALOG_TRACK_INFO_PROGRESS);
        this.activity.trackInfoLoader = null;
        this.activity.infoText = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.getArtist();
            this.activity.trackAlbum = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // Title and description always come from the item, never from the metadata. The stream
        // field is cleared and the scroll offset reset to the top for every new dialog.
        this.activity.trackInfoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.dialogActive = true;
        this.activity.gettingTrackInfoItem = null;
        this.activity.showDialog(Audio83065.DIALOG_TRACK_INFO);
    }
}
