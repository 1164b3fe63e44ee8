/*
 * Shows the Audio83065 track-info dialog without any metadata: it closes the progress dialog,
 * clears the loader and pending item, and shows DIALOG_TRACK_INFO with only the item's title and
 * description; artist, album, year and stream are left empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83065TrackInfoRunnable implements Runnable {
    final Audio83065 activity;
    final AudioItem item;

    Audio83065TrackInfoRunnable(Audio83065 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(Audio83065.DIALOG_TRACK_INFO_PROGRESS);
        this.activity.trackInfoLoader = null;
        this.activity.gettingTrackInfoItem = null;
        this.activity.infoText = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        // Each dialog shown this way starts scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.dialogActive = true;
        this.activity.showDialog(Audio83065.DIALOG_TRACK_INFO);
    }
}
