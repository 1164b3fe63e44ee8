package com.draralio.audio.bible.kjv.offline;

/** Told of every status change of an entry of the cache map. */
interface CacheListener
{
    void onStatusChanged(String uri, CacheState status);
}
