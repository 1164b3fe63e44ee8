/*
 * Removes dialog 3 and forgets cacheTask and pendingTrackItem, then fills the title and
 * description. It resets scrollY so the dialog opens at the top, sets infoDialogOpen and shows
 * dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only title and description; every other field is blanked.
 */
final class StreamShowTrackInfoTask implements Runnable {
    final Audio83076 player;
    final AudioItem item;

    StreamShowTrackInfoTask(Audio83076 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.cacheTask = null;
        player.pendingTrackItem = null;
        player.title = item.getTitle();
        player.artist = "";
        player.album = "";
        player.year = "";
        player.details = "";
        player.trackInfoDescription = item.getDescription();
        player.scrollY = 0;
        player.infoDialogOpen = true;
        player.showDialog(2);
    }
}
