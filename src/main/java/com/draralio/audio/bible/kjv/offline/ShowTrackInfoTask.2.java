package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only title and path; every other field is blanked.
 */
final class ShowTrackInfoTask implements Runnable {
    final AudioPlayerActivity player;
    final AudioItem item;

    ShowTrackInfoTask(AudioPlayerActivity p, AudioItem i) {
        this.player = p;
        this.item = i;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        AudioPlayerActivity.clearInfoState(player);
        // Here the panel update runs before the fields are filled.
        AudioPlayerActivity.updateInfoPanel(player);
        player.title = item.getTitle();
        player.artist = "";
        player.album = "";
        player.year = "";
        player.details = "";
        player.path = item.getPath();
        AudioPlayerActivity.populateInfoDisplay(player);
        player.infoDialogOpen = true;
        player.showDialog(2);
    }
}
