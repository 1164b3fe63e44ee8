package com.draralio.audio.bible.kjv.offline;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/** thread local storage for {@link SoftReference}-based {@link Map} */
final class SoftMapThreadLocal<K> extends ThreadLocal<SoftReference<Map<String,K>>> {
    /**
     * Each thread starts with its own empty map, so get() never returns null on first use.
     */
    @Override protected SoftReference<Map<String, K>> initialValue() {
        return new SoftReference<Map<String,K>>(new HashMap<String,K>());
    }
}
