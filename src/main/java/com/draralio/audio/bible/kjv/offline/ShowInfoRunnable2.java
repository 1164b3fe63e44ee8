package com.draralio.audio.bible.kjv.offline;

final class ShowInfoRunnable2 implements Runnable {
    final Audio83077 activity;
    final AudioItem item;

    ShowInfoRunnable2(Audio83077 audio83077, AudioItem audioItem) {
        activity = audio83077;
        item = audioItem;
    }

    /**
     * Shows only the title and path, with every tag field blank.
     */
    public final void run() {
        activity.removeDialog(3);

        Audio83077.resetTrackInfoState(activity);
        // prepareTrackInfoDialog runs before the fields are set here; the refresh below puts the
        // new text into the views.
        Audio83077.prepareTrackInfoDialog(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();

        Audio83077.refreshTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
