package com.draralio.audio.bible.kjv.offline;

/**
 * Contains callbacks for download progress.
 */
public interface DownloadListener
{
    /**
     * In DownloadProgress, true means cancelled; addBytes takes increments, not totals.
     */
    boolean checkProgress(long expectedBytes);

    void addBytes(long bytes);
}
