package com.draralio.audio.bible.kjv.offline;

/**
 * Shows the info dialog with only the item's title and description, when its asset could not be
 * opened.
 */
final class Audio83103TrackInfoRunnable implements Runnable {

    final Audio83103 activity;
    final AudioItem item;

    Audio83103TrackInfoRunnable(Audio83103 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.currentTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
