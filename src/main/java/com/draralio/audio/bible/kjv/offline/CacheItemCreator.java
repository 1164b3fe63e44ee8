/*
 * Parcelable.Creator for CacheItem: createFromParcel rebuilds one item from a Parcel, and newArray
 * allocates an array of null slots.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {
    @Override
    public final CacheItem createFromParcel(Parcel source) {
        return new CacheItem(source, (byte) 0);
    }

    @Override
    public final CacheItem[] newArray(int size) {
        return (new CacheItem[size]);
    }
}
