package com.draralio.audio.bible.kjv.offline;

/**
 * Kind of an AudioItem's source: an app asset, a file path or URL, a remote stream, or a live
 * (Shoutcast) stream, which has no end and can be neither cached nor made a ringtone.
 */
public enum Source {
    ASSET,
    FILE,
    STREAM,
    LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
