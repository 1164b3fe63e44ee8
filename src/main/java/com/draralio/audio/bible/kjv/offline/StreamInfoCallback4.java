package com.draralio.audio.bible.kjv.offline;

final class StreamInfoCallback4 implements MetadataListener {
    final Audio83077 activity;
    final AudioItem item;

    StreamInfoCallback4(Audio83077 audio83077, AudioItem audioItem) {
        activity = audio83077;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // The reset runs before the fields are filled, so nothing from an earlier track remains.
        activity.removeDialog(3);

        Audio83077.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();

        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";

        activity.trackInfoPath = item.getPath();

        Audio83077.refreshTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        Audio83077.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
