/*
 * Shows the track info dialog for an item without any metadata. It clears the progress dialog, the
 * task and the pending item, then fills only the title and description, with the other fields
 * empty and the scroll at the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83071TrackInfoRunnable implements Runnable {
    final Audio83071     activity;
    final AudioItem       item;

    Audio83071TrackInfoRunnable( Audio83071 activity, AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog( Audio83071.PROGRESS_DIALOG );
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog( Audio83071.TRACK_INFO_DIALOG );
    }
}
