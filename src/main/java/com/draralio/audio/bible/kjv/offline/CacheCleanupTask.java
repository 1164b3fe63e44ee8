/*
 * Background pass over the owner's playlist that brings each item's cache record in line with
 * network and playback state, then refreshes the list on the UI thread if anything changed.
 * doInBackground reads owner.playlist, owner.cacheService and owner.audioService, writes flags and
 * statuses back through cacheService, and returns whether any write counted as a change.
 * onPostExecute turns that result into a notifyDataSetChanged call. Without an audio service, only
 * completed flags are revisited.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask
{

    CacheCleanupTask()
    {
    }

    /**
     * Returns false at once when there is no playlist or cache service. Each loop rechecks
     * isCancelled per item, so a cancelled run stops early and reports only the changes made so
     * far.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if (owner.playlist != null && owner.cacheService != null)
        {
            boolean online = NetworkUtils.isAvailable(owner);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(owner);
            if (owner.audioService != null)
            {
                boolean samePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                // When the service holds a different playlist, comparing against AudioItem.empty()
                // means no item here counts as current.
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
                    if (owner.cacheService.containsItem(key))
                    {
                        CacheItem cacheItem = owner.cacheService.getItem(key);
                        // A completed flag is dropped when offline or when the cached file is gone
                        if (cacheItem.isCompleted() && !(online && owner.isCached(key)))
                        {
                            owner.cacheService.setCompleted(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // While downloads are allowed, queued items that are downloadable are
                        // sent to download. This branch leaves changed untouched, so it alone
                        // does not refresh the list.
                        if (downloadAllowed && state == CacheState.QUEUED)
                        {
                            if (item.isDownloadable())
                                owner.cacheService.download(item.getUri(), false, false);
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            owner.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs whether or not the cache holds the key, and overwrites any status set
                    // above. A current item that is neither playing nor paused keeps its recorded
                    // state. Each write sets changed even if the status is unchanged, so an active
                    // current item refreshes the list on every run.
                    if (samePlaylist && isCurrent)
                    {
                        if (owner.audioService.isPlaying())
                        {
                            if (owner.audioService.isStreaming())
                            {
                                owner.cacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                owner.cacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (owner.audioService.isPaused())
                        {
                            owner.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // With no service, statuses stay as they are, and only the completed-flag test
                // above is applied.
                int count = owner.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if (owner.cacheService.containsItem(key) && owner.cacheService.getItem(key).isCompleted() && !(online && owner.isCached(key)))
                        {
                            owner.cacheService.setCompleted(key, false);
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
        // Checked again so that a task cancelled after its background pass does not touch the
        // adapter.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The constructor leaves this unset and doInBackground dereferences it unchecked, so it has to
     * be assigned before execute.
     */
    Audio83062 owner;
}
