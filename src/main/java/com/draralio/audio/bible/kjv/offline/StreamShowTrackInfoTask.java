package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only title and path; every other field is blanked.
 */
final class StreamShowTrackInfoTask implements Runnable {
    final AudioStreamActivity player;
    final AudioItem item;

    StreamShowTrackInfoTask(AudioStreamActivity p, AudioItem i) {
        this.player = p;
        this.item = i;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        AudioStreamActivity.clearInfoState(player);
        // Here the panel update runs before the fields are filled.
        AudioStreamActivity.updateInfoPanel(player);
        player.title = item.getTitle();
        player.artist = "";
        player.album = "";
        player.year = "";
        player.details = "";
        player.path = item.getPath();
        AudioStreamActivity.populateInfoDisplay(player);
        player.infoDialogOpen = true;
        player.showDialog(2);
    }
}
