package com.draralio.audio.bible.kjv.offline;

/** Shows the track info dialog with only the item's title and art. */
final class ResetAndShowRunnable implements Runnable {
    /**
     * Used when no metadata is available, so only the title and art are shown.
     */
    ResetAndShowRunnable(final Audio83084 audio83084,
                         final AudioItem item) {
        owner = audio83084;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);        // Remove progress dialog
        owner.clearTrackInfo();        // Clear out any existing data
        // Here the display is updated before the fields are filled and the flag is set.
        owner.updateTrackInfoDisplay();

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoArt = item.getArt();

        owner.resetTrackInfoText();

        // The flag is set before the dialog is shown.
        owner.showingTrackInfo = true;
        owner.showDialog(2);    // Show new dialog
    }

    private final Audio83084 owner;
    private final AudioItem item;
}
