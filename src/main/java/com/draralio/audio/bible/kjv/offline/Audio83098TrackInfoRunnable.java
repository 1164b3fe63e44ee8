/*
 * Shows the track-info dialog for one item without a metadata lookup. It clears the loading dialog
 * and pending state, takes title and description from the item, blanks the other fields and resets
 * the scroll.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83098TrackInfoRunnable implements Runnable {
    
    final Audio83098 activity;
    final AudioItem item;

    Audio83098TrackInfoRunnable(Audio83098 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio83098.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrackTask = null;
        // Here the pending track is cleared right after the task, before the new fields are assigned.
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // The dismiss and cancel listeners set this back to false.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83098.DIALOG_TRACK_INFO);
    }
}
