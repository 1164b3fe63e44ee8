package com.draralio.audio.bible.kjv.offline;

/**
 * Shows dialog 2 with only the item's title and description, when its metadata can't be read.
 */
final class Audio83054TrackInfoRunnable implements Runnable
{
    final Audio83054 activity;
    final AudioItem item;

    Audio83054TrackInfoRunnable(Audio83054 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        new Audio83054TrackInfoCallback(activity, item).onMetadataLoaded(null);
    }
}
