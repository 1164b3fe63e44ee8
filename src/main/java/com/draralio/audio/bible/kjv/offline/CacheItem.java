package com.draralio.audio.bible.kjv.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the cache index: the saved progress (index), its status, whether the download
 * completed (cached) and the local file path. Changed copies are made with CacheItemBuilder.
 */
public final class CacheItem implements Parcelable
{
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

    final int index;
    final CacheState status;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder, byte unused)
    {
        index = builder.index;
        status = builder.status != null ? builder.status : CacheState.NONE;
        cached = builder.cached;
        path = builder.path;
    }

    CacheItem(Parcel source, byte unused)
    {
        index = source.readInt();
        status = CacheState.valueOf(source.readString());
        cached = source.readInt() != 0;
        path = source.readString();
    }

    public static CacheItem emptyItem()
    {
        return new CacheItemBuilder().build();
    }

    public CacheState getState()
    {
        return status;
    }

    public boolean isCompleted()
    {
        return cached;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(index);
        dest.writeString(status.name());
        dest.writeInt(cached ? 1 : 0);
        dest.writeString(path);
    }
}
