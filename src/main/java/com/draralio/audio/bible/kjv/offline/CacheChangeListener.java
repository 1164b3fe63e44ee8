package com.draralio.audio.bible.kjv.offline;

/** Broadcasts the status changes of the service's own cache map. */
final class CacheChangeListener implements CacheListener
{
    final AudioCacheService service;

    CacheChangeListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status)
    {
        service.broadcastStatusChange(uri, status);
    }
}
