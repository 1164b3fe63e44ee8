/*
 * Background task that walks the owner's playlist and brings each audioCacheService record in line
 * with connectivity and with what the bound audio service is playing. It drops stale completed
 * flags, starts downloads for queued items, and rewrites PLAYING, STREAMING, PAUSED or STOPPED
 * states. It reports through its Boolean result whether any write counted as a change, so
 * onPostExecute can refresh the list adapter. Without an audio service, only completed flags are
 * checked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

    CacheSyncTask()
    {
    }

    /**
     * Returns false when either the playlist or the cache service is missing. The per-item
     * isCancelled test ends the loop early and keeps whatever changes were already written.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if (owner.playlist != null && owner.audioCacheService != null)
        {
            boolean online = NetworkUtils.isAvailable(owner);
            // metered holds isDownloadAllowed's result and gates only the QUEUED branch below.
            boolean metered = NetworkUtils.isDownloadAllowed(owner);
            if (owner.audioService != null)
            {
                boolean samePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                // The empty item matches nothing, so with a different playlist in the service,
                // every cached PLAYING or STREAMING entry gets stopped.
                AudioItem currentItem = samePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = owner.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item == null)
                        continue;
                    String key = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (owner.audioCacheService.containsItem(key))
                    {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        // A download flag is dropped when the item can no longer be fetched
                        if (cacheItem.isCompleted() && !(online && owner.isCached(key)))
                        {
                            owner.audioCacheService.setCompleted(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A QUEUED item is downloaded only if it is downloadable and not already
                        // cached. Starting a download never sets changed.
                        if (metered && state == CacheState.QUEUED)
                        {
                            if (item.isDownloadable() && !owner.audioCacheService.isCached(item.getUri()))
                                owner.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This block is applied even to keys the cache does not contain, and it
                    // overrides the STOPPED logic above for the current item. A playing stream
                    // becomes STREAMING, local playback PLAYING, and a pause PAUSED. Any other
                    // service state leaves the record alone.
                    if (samePlaylist && isCurrent)
                    {
                        if (owner.audioService.isPlaying())
                        {
                            if (owner.audioService.isStreaming())
                            {
                                owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (owner.audioService.isPaused())
                        {
                            owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without a service, only the completed-flag test is applied, and no status is
                // rewritten.
                int count = owner.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if (owner.audioCacheService.containsItem(key) && owner.audioCacheService.getItem(key).isCompleted() && !(online && owner.isCached(key)))
                        {
                            owner.audioCacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // Skips the adapter refresh if the task was cancelled once the background pass had
        // finished.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio83063 owner;
}
