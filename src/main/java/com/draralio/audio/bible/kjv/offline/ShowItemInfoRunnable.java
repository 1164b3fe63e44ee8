package com.draralio.audio.bible.kjv.offline;

final class ShowItemInfoRunnable
    implements Runnable
{

    ShowItemInfoRunnable(Audio83063 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    /**
     * Opens the info dialog with only the title and location. Every other field is cleared so that
     * values from an earlier item never remain.
     */
    public final void run()
    {
        owner.removeDialog(3);
        Audio83063.access$4400(owner);
        Audio83063.access$5100(owner);
        owner.infoTitle = item.getTitle();
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoStatus = "";
        owner.infoLocation = item.getLocation();
        Audio83063.access$4800(owner);
        owner.infoShowing = true;
        owner.showDialog(2);
    }

    final Audio83063 owner;
    final AudioItem item;
}
