/*
 * Reconciles each playlist item's cache entry with network state and playback. It runs in the
 * background and reports whether anything changed. If so, onPostExecute on the UI thread refreshes
 * the list adapter. The audio field must be assigned before execute(), since no constructor sets
 * it.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask
{
    /**
     * Dereferenced without a null check in both doInBackground and onPostExecute.
     */
    Audio83051 audio;

    // Brings the cache entries of the playlist in line with the current playback state
    protected final Object doInBackground(Object params[])
    {
        boolean anyChanged = false;
        // Without a playlist or cache service, the task returns false and no refresh happens.
        if(audio.playlist != null && audio.cacheService != null)
        {
            // Read once per pass, so a network change during the loop is not seen until the next
            // run.
            boolean connected = NetworkUtils.isAvailable(audio);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(audio);
            if(audio.audioService != null)
            {
                // When the service plays another playlist, playingStream is AudioItem.empty(), and
                // every item is compared against that empty item.
                boolean sameStream = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem playingStream = sameStream ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int pos = 0;
                // Cancellation is checked between items; entries already changed stay changed.
                for(int count = audio.playlist.size(); pos < count && !isCancelled(); pos++)
                {
                    AudioItem item = audio.playlist.getItem(pos);
                    if(item != null)
                    {
                        String id = item.getUri();
                        boolean playingItem = item.isSameAs(playingStream);
                        if(audio.cacheService.containsItem(id))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(id);
                            // The completed flag is cleared unless the device is connected and
                            // this id has a cached file.
                            if(cacheItem.isCompleted() && !(connected && audio.isCached(id)))
                            {
                                audio.cacheService.setCompleted(id, false);
                                anyChanged = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued, downloadable item starts downloading when downloads are
                            // allowed. This does not set anyChanged, so it alone triggers no list
                            // refresh.
                            if(downloadAllowed && cacheState == CacheState.QUEUED)
                            {
                                if(item.isDownloadable())
                                    audio.cacheService.download(item.getUri(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sameStream || !playingItem))
                            {
                                audio.cacheService.setStatus(id, CacheState.STOPPED);
                                anyChanged = true;
                            }
                        }
                        // This runs outside the containsItem check, so the playing item's status
                        // is set even if it had no entry. Playing and streaming gives STREAMING,
                        // playing from storage gives PLAYING, and paused gives PAUSED.
                        if(sameStream && playingItem)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setStatus(id, CacheState.STREAMING);
                                    anyChanged = true;
                                } else
                                {
                                    audio.cacheService.setStatus(id, CacheState.PLAYING);
                                    anyChanged = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.cacheService.setStatus(id, CacheState.PAUSED);
                                anyChanged = true;
                            }
                    }
                }

            } else
            {
                // With no playback service, only the completed flags are reconciled, and the item
                // states are left untouched.
                int pos = 0;
                for(int count = audio.playlist.size(); pos < count && !isCancelled(); pos++)
                {
                    AudioItem item = audio.playlist.getItem(pos);
                    if(item != null)
                    {
                        String id = item.getUri();
                        if(audio.cacheService.containsItem(id) && audio.cacheService.getItem(id).isCompleted() && !(connected && audio.isCached(id)))
                        {
                            audio.cacheService.setCompleted(id, false);
                            anyChanged = true;
                        }
                    }
                }

            }
        }
        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(anyChanged);
    }

    /**
     * Nothing is rolled back on cancel; changes made before cancellation remain, and no refresh
     * runs.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A second isCancelled check skips the refresh if the task was cancelled after the
        // background work finished.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
