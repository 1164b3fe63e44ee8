package com.draralio.audio.bible.kjv.offline;

/**
 * Shows track info with only the title and link, without loading any metadata.
 */
final class ShowInfoRunnable implements Runnable {
    final Audio83074 activity;
    final AudioItem item;

    ShowInfoRunnable(Audio83074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // The pending item is cleared before the fields are set. The metadata callbacks clear it
        // after the scroll offset is reset.
        activity.pendingInfoItem = null;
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
