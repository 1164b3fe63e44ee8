/*
 * Adds up the bytes written through addBytes; on each checkProgress, unless cancelled, it sends
 * the url, expected size and running total to its FileDownloader.
 */
package com.draralio.audio.bible.kjv.offline;

final class DownloadProgress implements DownloadListener
{
    boolean cancelled;
    final FileDownloader downloader;
    private long bytesDownloaded;
    private String url;

    DownloadProgress(FileDownloader dl, String url)
    {
        downloader = dl;
        this.url = url;
    }

    @Override
    public final boolean checkProgress(long bytesExpectedToBeWritten)
    {
        if (!cancelled)
        {
            downloader.reportProgress(url, bytesExpectedToBeWritten, bytesDownloaded);
        }

        // Returns the cancelled flag so the caller can stop; once it is set, reports stop.
        return cancelled;
    }

    @Override
    public final void addBytes(long possiblePartialWrittenBytes)
    {
        bytesDownloaded += possiblePartialWrittenBytes;
    }
}
