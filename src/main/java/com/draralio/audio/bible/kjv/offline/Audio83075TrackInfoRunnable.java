/*
 * Removes dialog 3, clears the info state and refreshes the info panel, then sets the new title
 * and description. After that it fills the display, sets infoDialogOpen and shows dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only title and description; every other field is blanked.
 */
final class Audio83075TrackInfoRunnable implements Runnable {
    final Audio83075 player;
    final AudioItem item;

    Audio83075TrackInfoRunnable(Audio83075 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Audio83075.clearInfoState(player);
        // Here updateInfoPanel runs before the new fields are set and before infoDialogOpen
        // becomes true, unlike in the metadata callback.
        Audio83075.updateInfoPanel(player);
        player.title = item.getTitle();
        player.artist = "";
        player.album = "";
        player.year = "";
        player.details = "";
        player.trackInfoDescription = item.getDescription();
        Audio83075.populateInfoDisplay(player);
        player.infoDialogOpen = true;
        player.showDialog(2);
    }
}
