package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from the item alone, with no fetched metadata, then opens dialog 2.
 */
final class TrackInfoApplier83106 implements Runnable {
    final Audio83106 activity;
    final AudioItem item;

    TrackInfoApplier83106(Audio83106 audio83106, AudioItem audioitem) {
        activity = audio83106;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio83106.dismissInfo(activity);
        Audio83106.refreshDisplay(activity);
        activity.title = item.getTitle();
        // These are blanked so values from a previously shown track don't linger.
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.details = "";
        activity.duration = item.getDuration();
        Audio83106.showInfoFields(activity);
        activity.infoShown = true;
        activity.showDialog(2);
    }
}
