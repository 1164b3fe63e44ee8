package com.draralio.audio.bible.kjv.offline;

/** The cache index: one entry per track URI, with its file, status, progress and completed flag. */
interface PlaylistTask
{
    String getFilePath(String uri);

    String getFileName(String uri);

    CacheState getStatus(String uri);

    /** True when the entry's download completed. */
    boolean isCached(String uri);

    boolean containsItem(String uri);

    /** A path under the cache directory for the URI's file. */
    String generateFilePath(String uri);

    void setListener(CacheListener listener);

    void setStatus(String uri, CacheState status);

    void setFilePath(String uri, String filePath);

    void setCompleted(String uri, boolean completed);

    void setProgress(String uri, int progress);

    CacheItem getItem(String uri);

    String getCacheDirectory();

    void setProgressWithStatus(String uri, int progress, CacheState status);
}
