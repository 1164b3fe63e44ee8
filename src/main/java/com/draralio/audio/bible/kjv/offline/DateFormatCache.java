/*
 * Hands out SimpleDateFormat objects cached per thread in a soft-referenced map. Each thread
 * reuses only its own formatters, and the garbage collector may drop the whole map under memory
 * pressure, after which it is rebuilt on demand.
 */
package com.draralio.audio.bible.kjv.offline;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache = new SoftMapThreadLocal<SimpleDateFormat>();

    /**
     *
     * @param formatString format to retrieve
     * @param userLocale {@code true} to get the Locale-specific format, {@code false} to get English
     * @return SimpleDateFormat object
     */
    public static SimpleDateFormat getFormatter(String formatString, boolean userLocale) {
        // Once the soft reference is cleared, get() returns null and a fresh map is stored for
        // this thread.
        Map<String,SimpleDateFormat> formatMap = cache.get().get();

        if (formatMap == null) {
            formatMap = new HashMap<String,SimpleDateFormat>();
            cache.set(new SoftReference<Map<String,SimpleDateFormat>>(formatMap));
        }
        // The prefix keeps locale variants apart: "Lyyyy" and "Eyyyy" are separate entries for the
        // same pattern.
        String key = (userLocale ? "L" : "E") + formatString;
        SimpleDateFormat formatter = formatMap.get(key);

        if (formatter == null) {
            if (userLocale) {
                formatter = new SimpleDateFormat(formatString, Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat(formatString, Locale.US);
            }
            // Every formatter uses UTC; a setting a caller changes on the returned object stays
            // for later calls with the same key on this thread.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatMap.put(key, formatter);
        }
        return formatter;
    }
}
