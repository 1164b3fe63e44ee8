package com.draralio.audio.bible.kjv.offline;

/** Broadcasts the status changes of a cache map the loader receiver installed. */
final class LoaderCacheListener implements CacheListener
{
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status)
    {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
