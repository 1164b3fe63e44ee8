package com.draralio.audio.bible.kjv.offline;

/** State of a cache entry: its download, and the playback marks the list tasks set on it. */
enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
