package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only title and path; every other field is blanked.
 */
final class StreamShowTrackInfoTask implements Runnable {
    final Audio83076 player;
    final AudioItem item;

    StreamShowTrackInfoTask(Audio83076 p, AudioItem i) {
        this.player = p;
        this.item = i;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Audio83076.clearInfoState(player);
        // Here the panel update runs before the fields are filled.
        Audio83076.updateInfoPanel(player);
        player.title = item.getTitle();
        player.artist = "";
        player.album = "";
        player.year = "";
        player.details = "";
        player.path = item.getPath();
        Audio83076.populateInfoDisplay(player);
        player.infoDialogOpen = true;
        player.showDialog(2);
    }
}
