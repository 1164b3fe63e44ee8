/*
 * After a failed lookup, opens the info dialog using only the item's own title and description,
 * with every fetched field blanked.
 */
package com.draralio.audio.bible.kjv.offline;

final class PostTrackErrorRunnable implements Runnable {
    
    final Audio83097 activity;
    final AudioItem item;

    PostTrackErrorRunnable(Audio83097 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio83097.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrackTask = null;
        // Here the pending track is cleared right after the task, before the new fields are assigned.
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // An offset of zero makes the scroll runnable open the dialog at the top.
        activity.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's cancel and click listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83097.DIALOG_TRACK_INFO);
    }
}
