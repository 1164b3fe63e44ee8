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
        Audio83074.resetTrackInfo(activity);
        // Load state is reset before the fields are set. The metadata callbacks reset it after
        // prepareTrackInfo.
        Audio83074.resetLoadState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoLink = item.getLink();
        Audio83074.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
