/*
 * Fallback for Audio83072 that opens the track-info dialog with only the item's title and
 * description. It first closes dialog 3, clears the loading state and refreshes the view, so the
 * refresh runs before the fields change.
 */
package com.draralio.audio.bible.kjv.offline;

final class LegacyTrackInfoRunnable implements Runnable {
    final Audio83072 activity;
    final AudioItem item;

    LegacyTrackInfoRunnable(Audio83072 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio83072.clearTrackInfoLoading(activity);
        Audio83072.refreshTrackInfoView(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83072.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        // Opened only after prepareTrackInfo and the showingTrackInfo flag.
        activity.showDialog(2);
    }
}
