package com.draralio.audio.bible.kjv.offline;

/**
 * Fallback that shows the info dialog with only the title and path.
 */
final class PostTrackErrorRunnable implements Runnable {
    
    final Audio83097 activity;
    final AudioItem item;

    PostTrackErrorRunnable(Audio83097 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Here the dialog is updated right after clearing, before the new fields are assigned.
        activity.updateTrackInfoDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
