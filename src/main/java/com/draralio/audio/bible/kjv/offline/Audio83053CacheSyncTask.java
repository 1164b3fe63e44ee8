/*
 * On a background thread, brings the cache records in line with the Audio83053 playlist and
 * playback, and reports whether any record was written. For each entry it resets stale completed
 * flags and starts queued downloads when allowed. It also stops PLAYING or STREAMING records that
 * are not the current track and marks the current one with the service's state. With no playback
 * service bound, only completed flags are checked. The activity field must be set before
 * execute(), since nothing here assigns it.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83053CacheSyncTask extends AsyncTask
{

    Audio83053CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object args[])
    {
        // changed turns true only on a status or completion write. Starting a queued download
        // leaves it as it is.
        boolean changed = false;
        if(activity.playlist != null && activity.cacheService != null) {
            // Network availability and download permission are read once per run, not once per
            // item.
            boolean isPinningEnabled = NetworkUtils.isAvailable(activity);
            boolean isQueueDownloads = NetworkUtils.isDownloadAllowed(activity);
            int i;
            int size;
            AudioItem audioItem;
            boolean isPlaylistItem;
            CacheItem cacheItem;
            String id;
            CacheState cacheState;
            if(activity.audioService != null)
            {
                AudioItem current;
                boolean currentOnPlaylist;
                // Entries are matched to the service's current item only when the service holds
                // this same playlist. Otherwise each entry is compared with AudioItem.empty().
                currentOnPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if(currentOnPlaylist)
                    current = activity.audioService.getCurrentItem();
                 else
                    current = AudioItem.empty();
                size = activity.playlist.size();
                // isCancelled() is checked before each item, so a cancel ends the scan early.
                for(i = 0; i < size && !isCancelled(); i++)
                {
                    audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        isPlaylistItem = audioItem.isSameAs(current);

                        id = audioItem.getUri();
                        if(activity.cacheService.containsItem(id))
                        {
                            cacheItem = activity.cacheService.getItem(id);
                            // A completed record is reset when the network is unavailable or
                            // isTrackCached(id) is false. Being offline is enough on its own.
                            if(cacheItem.isCompleted() && (!isPinningEnabled || !activity.isTrackCached(id)))
                            {
                                changed = true;
                                activity.cacheService.setCompleted(id, false);
                            }
                            cacheState = cacheItem.getState();
                            if(isQueueDownloads && cacheState == CacheState.QUEUED) {
                                if(audioItem.isDownloadable()) {
                                    activity.cacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentOnPlaylist || !isPlaylistItem))
                            {
                                // For example, with three items and item 2 current, a PLAYING item
                                // 1 becomes STOPPED.
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // While playing or paused, the current item is marked on every run, even
                        // without a cache record. changed is then always true and the adapter
                        // refreshes each time.
                        if(currentOnPlaylist && isPlaylistItem)
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    changed = true;
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);

                                } else {
                                    changed = true;
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                }
                            }  else if (activity.audioService.isPaused()) {
                                changed = true;
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                            }
                    }
                }
            } else {
                // With no service, no playback state is known, so only stale completed flags are
                // cleared.
                size = activity.playlist.size();
                for(i = 0; i < size && !isCancelled(); i++)
                {
                    audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        id = audioItem.getUri();
                        if(activity.cacheService.containsItem(id) && activity.cacheService.getItem(id).isCompleted() && (!isPinningEnabled || !activity.isTrackCached(id)))
                        {
                            changed = true;
                            activity.cacheService.setCompleted(id, false);
                        }
                    }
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
    protected final void onPostExecute(Object result)
    {
        Boolean res = (Boolean) result;
        // A cancelled task or an unchanged result skips notifyDataSetChanged. The adapter is cast
        // to BaseAdapter.
        if(!isCancelled() && res.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio83053 activity;
}
