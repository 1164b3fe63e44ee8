/*
 * Runnable that removes dialog 3 and opens dialog 2 for a stream item with no loaded metadata. It
 * uses the item's title and description and blanks every other field.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamItemInfoUpdater implements Runnable {
    final Audio83062 activity;
    final AudioItem item;

    StreamItemInfoUpdater(Audio83062 player, AudioItem item) {
	activity = player;
	this.item = item;
    }

    @Override
    public final void run() {
	activity.removeDialog(3);
	activity.trackInfoTask = null;
	// Both references are cleared before showing, so no request stays pending.
	activity.trackInfoItem = null;
	activity.trackInfoTitle = item.getTitle();
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoShoutcast = "";
	activity.trackInfoDetail = this.item.getDescription();
	activity.savedScrollY = 0;
	activity.showingTrackInfo = true;
	activity.showDialog(2);
    }
}
