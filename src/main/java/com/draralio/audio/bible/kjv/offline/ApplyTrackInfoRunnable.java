package com.draralio.audio.bible.kjv.offline;

final class ApplyTrackInfoRunnable implements Runnable {
    final Audio83094 audioActivity;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio83094 audioActivity, AudioItem item) {
        this.audioActivity = audioActivity;
        this.item = item;
    }

    /**
     * Same dialog flow without metadata: only title and description come from the item. Here the
     * pending item is cleared before the fields are set, not after.
     */
    public final void run() {
        audioActivity.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
        audioActivity.infoTask = null;
        audioActivity.pendingTrackItem = null;
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(Audio83094.DIALOG_TRACK_INFO);
    }
}
