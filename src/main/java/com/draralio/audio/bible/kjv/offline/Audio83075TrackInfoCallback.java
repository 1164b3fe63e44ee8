/*
 * Receives loaded track metadata and opens dialog 2 with it, after removing dialog 3 and clearing
 * earlier info state. A null TrackInfo blanks artist, album and year, and details are always
 * blank. Fields are filled before populateInfoDisplay, and the flag is set before updateInfoPanel
 * and showDialog, so both see the new values.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83075TrackInfoCallback implements MetadataListener {
    final Audio83075 player;
    final AudioItem item;

    Audio83075TrackInfoCallback(Audio83075 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo info) {
        player.removeDialog(3);
        Audio83075.clearInfoState(player);
        player.title = item.getTitle();
        if (info != null) {
            player.artist = info.getArtist();
            player.album = info.getAlbum();
            player.year = info.getYear();
        } else {
            player.artist = "";
            player.album = "";
            player.year = "";
        }
        player.details = "";
        player.trackInfoDescription = item.getDescription();
        Audio83075.populateInfoDisplay(player);
        player.infoDialogOpen = true;
        Audio83075.updateInfoPanel(player);
        player.showDialog(2);
    }
}
