/*
 * Runnable that removes dialog 3 and opens dialog 2 for an item with no loaded metadata. Title and
 * description come from the item, and the other fields are blanked.
 */
package com.draralio.audio.bible.kjv.offline;

final class AudioPlayerItemInfoUpdater implements Runnable {
    final Audio83061 activity;
    final AudioItem item;

    AudioPlayerItemInfoUpdater(Audio83061 player, AudioItem item) {
	activity = player;
	this.item = item;
    }

    @Override
    public final void run() {
	activity.removeDialog(3);
	activity.trackInfoTask = null;
	// Both references are cleared before showing, as in the metadata callback, so no request stays
	// pending.
	activity.trackInfoItem = null;
	activity.trackInfoTitle = item.getTitle();
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoShoutcast = "";
	activity.trackInfoDescription = this.item.getDescription();
	activity.trackInfoScrollY = 0;
	activity.showingTrackInfo = true;
	activity.showDialog(2);
    }
}
