package com.draralio.audio.bible.kjv.offline;

final class Audio83077ShowInfoRunnable implements Runnable {
    final Audio83077 activity;
    final AudioItem item;

    Audio83077ShowInfoRunnable(Audio83077 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    /**
     * Shows only the title and path, with every tag field blank.
     */
    public final void run() {
        activity.removeDialog(3);

        activity.trackInfoTask = null;
        // The pending item is cleared before the fields are set here; dialog 2 puts the
        // new text into the views.
        activity.pendingTrackInfoItem = null;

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
