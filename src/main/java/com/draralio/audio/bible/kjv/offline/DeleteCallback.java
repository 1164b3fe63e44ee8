package com.draralio.audio.bible.kjv.offline;

/** Ends a DELETE: the entry is no longer cached, and the deletion or the failure is broadcast. */
final class DeleteCallback implements FileDeleteListener
{
    final AudioCacheService service;
    final String uri;
    final String filePath;

    DeleteCallback(AudioCacheService service, String uri, String filePath)
    {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    public final void onResult(boolean result)
    {
        if (result)
        {
            service.setCompleted(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, filePath);
        }
        else
        {
            service.broadcastFileError(filePath);
        }
    }
}
