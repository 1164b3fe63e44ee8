package com.draralio.audio.bible.kjv.offline;

/**
 * Shows dialog 2 with only the item's title and description, when its metadata can't be read.
 */
final class Audio83055TrackInfoRunnable implements Runnable
{
    final Audio83055 activity;
    final AudioItem item;

    Audio83055TrackInfoRunnable(Audio83055 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        new Audio83055TrackInfoCallback(activity, item).onMetadataLoaded(null);
    }
}
