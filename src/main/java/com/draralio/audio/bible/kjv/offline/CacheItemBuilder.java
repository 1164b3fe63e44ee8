/*
 * Holds the index, status, cached flag and path of a CacheItem, either empty or copied from an
 * existing item, and hands itself to CacheItem's constructor in build.
 */
package com.draralio.audio.bible.kjv.offline;

public final class CacheItemBuilder
{
    int index;
    CacheState status;
    boolean cached;
    String path = "";

    public CacheItemBuilder()
    {
    }

    public CacheItemBuilder(CacheItem item)
    {
        index = item.index;
        status = item.status;
        cached = item.cached;
        path = item.path;
    }

    public final CacheItem build()
    {
        return new CacheItem(this, (byte) 0);
    }
}
