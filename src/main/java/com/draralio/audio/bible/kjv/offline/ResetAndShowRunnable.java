package com.draralio.audio.bible.kjv.offline;

/** Shows the track info dialog with only the item's title and description. */
final class ResetAndShowRunnable implements Runnable {
    /**
     * Used when no metadata is available, so only the title and description are shown.
     */
    ResetAndShowRunnable(final Audio83084 activity,
                         final AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);        // Remove progress dialog
        owner.expandTask = null;        // The finished task is dropped
        // The pending item is dropped before the fields are filled.
        owner.trackInfoItem = null;

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoArt = item.getDescription();

        owner.trackInfoScrollY = 0;

        // The flag is set before the dialog is shown.
        owner.showingTrackInfo = true;
        owner.showDialog(2);    // Show new dialog
    }

    private final Audio83084 owner;
    private final AudioItem item;
}
