package com.draralio.audio.bible.kjv.offline;

final class ItemInfoCallback
    implements MetadataListener
{

    ItemInfoCallback(Audio83063 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    /**
     * Shows tag info for one item. A null result still opens the dialog, with artist, album and
     * genre left blank.
     */
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        Audio83063.access$4400(owner);
        owner.infoTitle = item.getTitle();
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.getArtist();
            owner.infoAlbum = trackInfo.getAlbum();
            owner.infoGenre = trackInfo.getGenre();
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // Stream status does not apply to tag info, so it is cleared.
        owner.infoStatus = "";
        owner.infoLocation = item.getLocation();
        Audio83063.access$4800(owner);
        owner.infoShowing = true;
        Audio83063.access$5100(owner);
        owner.showDialog(2);
    }

    final Audio83063 owner;
    final AudioItem item;
}
