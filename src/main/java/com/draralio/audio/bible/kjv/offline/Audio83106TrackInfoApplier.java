/*
 * Closing the progress dialog and clearing syncTask and pendingItem come first, so a later cancel
 * finds no task to stop. Artist, album, year and shoutcast are blanked rather than left over from
 * an earlier track, and showingTrackInfo is set before showDialog opens the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from the item alone, with no fetched metadata, then opens DIALOG_SHOW_TRACK_INFO.
 */
final class Audio83106TrackInfoApplier implements Runnable {
    final Audio83106 activity;
    final AudioItem item;

    Audio83106TrackInfoApplier(Audio83106 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio83106.DIALOG_GETTING_TRACK_INFO);
        activity.syncTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83106.DIALOG_SHOW_TRACK_INFO);
    }
}
