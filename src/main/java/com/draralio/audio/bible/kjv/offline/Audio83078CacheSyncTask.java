package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache entry in line with network state and the
 * playback service. Returns whether anything changed, so the list is redrawn.
 */
final class Audio83078CacheSyncTask extends AsyncTask
{

    Audio83078CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without both a playlist and a cache service there is nothing to sync, and the result is
        // false.
        if(audio.playlist == null || audio.audioCacheService == null)
        {
            if(audio.playlist != null && audio.audioCacheService == null);
        } else
        {
            // Network state is read once, so the whole pass works from one snapshot.
            boolean online = NetworkUtils.isAvailable(audio);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(audio);
            if(audio.audioService != null)
            {
                AudioItem currentItem;
                boolean isServicePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When the service plays another playlist, the empty item stands in as current, so
                // no entry here counts as current.
                if(isServicePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int i = audio.playlist.size();
                int j = 0;
                // Cancellation is checked per item. Changes already made stay in place.
                while(j < i && !isCancelled() ) 
                {
                    AudioItem playlistItem = audio.playlist.getItem(j);
                    if(playlistItem != null)
                    {
                        String key = playlistItem.getUri();
                        boolean isCurrentItem = playlistItem.isSameAs(currentItem);
                        if(audio.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(key);
                            // A completed entry is reset when offline, or when isCached returns
                            // false for the key.
                            if(cacheitem.isCompleted() && (!online || !audio.isCached(key)))
                            {
                                audio.audioCacheService.setCompleted(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries download only when downloads are allowed and the item
                            // is downloadable and not yet complete.
                            if(downloadAllowed && cachestate == CacheState.QUEUED)
                            {
                                if(playlistItem.isDownloadable())
                                    audio.audioCacheService.download(playlistItem.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isServicePlaylist || !isCurrentItem))
                            {
                                // A PLAYING or STREAMING state left on a non-current item is reset
                                // to STOPPED.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is rewritten from the service on every pass.
                        // As a result, changed is true whenever it plays or is paused, even if the
                        // status was already set.
                        if(isServicePlaylist && isCurrentItem)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else
            {
                // Without a playback service, only completion flags are rechecked; statuses are
                // left untouched.
                int k = audio.playlist.size();
                int l = 0;
                while(l < k && !isCancelled() ) 
                {
                    AudioItem playlistItem = audio.playlist.getItem(l);
                    if(playlistItem != null)
                    {
                        String key = playlistItem.getUri();
                        if(audio.audioCacheService.containsItem(key) && audio.audioCacheService.getItem(key).isCompleted() && (!online || !audio.isCached(key)))
                        {
                            audio.audioCacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task, or a result with no changes, skips the list refresh.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio83078 audio;
}
