/*
 * Shows basic info for an Audio83107 item when no metadata is available. After removing dialog 3,
 * dismissing info and refreshing the display, it sets title and duration from the item, clears the
 * other fields and opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83107TrackInfoApplier implements Runnable {
    final Audio83107 activity;
    final AudioItem item;

    Audio83107TrackInfoApplier(Audio83107 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio83107.dismissInfo(activity);
        Audio83107.refreshDisplay(activity);
        activity.title = item.getTitle();
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.details = "";
        activity.duration = item.getDescription();
        Audio83107.showInfoFields(activity);
        activity.infoShown = true;
        activity.showDialog(2);
    }
}
