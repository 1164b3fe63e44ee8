/*
 * Does the same background sync as the other cache task, but for the activity held in audio.
 * Completed flags are cleared when offline or not cached, queued downloadable items may download,
 * and stale playing states stop. The item the service is playing gets its live state. Whether
 * anything changed comes back as a Boolean, and the list redraws on the UI thread only then.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83078CacheSyncTask extends AsyncTask
{

    /**
     * Nothing is set up here; the audio field must be assigned before execute() runs.
     */
    Audio83078CacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without a playlist or cache service no item is checked and false is returned.
        if(audio.playlist == null || audio.audioCacheService == null)
        {
            if(audio.playlist != null && audio.audioCacheService == null);
        } else
        {
            boolean online = NetworkUtils.isAvailable(audio);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(audio);
            if(audio.audioService != null)
            {
                AudioItem currentItem;
                // The current item is taken from the service only when the service plays this same
                // playlist; otherwise an empty item is compared against.
                boolean isServicePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                if(isServicePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int size = audio.playlist.size();
                int index = 0;
                // The index is raised at the bottom of every pass, null items included; cancelling
                // ends the loop with the changes so far still counted.
                while(index < size && !isCancelled() ) 
                {
                    AudioItem playlistItem = audio.playlist.getItem(index);
                    if(playlistItem != null)
                    {
                        String key = playlistItem.getUri();
                        boolean isCurrentItem = playlistItem.isSameAs(currentItem);
                        if(audio.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            // A completed entry is reset when offline, or when isCached returns
                            // false for the key.
                            if(cacheItem.isCompleted() && (!online || !audio.isCached(key)))
                            {
                                audio.audioCacheService.setCompleted(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued, downloadable item starts downloading whether or not it is
                            // marked completed, and doing so does not mark a change.
                            if(downloadAllowed && cacheState == CacheState.QUEUED)
                            {
                                if(playlistItem.isDownloadable())
                                    audio.audioCacheService.download(playlistItem.getUri(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isServicePlaylist || !isCurrentItem))
                            {
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The following else belongs to the isPlaying test, so PAUSED is set only
                        // for the current item of this playlist when the service is not playing
                        // but is paused.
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
                    index++;
                }
            } else
            {
                // With no player service bound, only completed flags are checked, and every state
                // is left alone.
                int size = audio.playlist.size();
                int index = 0;
                while(index < size && !isCancelled() ) 
                {
                    AudioItem playlistItem = audio.playlist.getItem(index);
                    if(playlistItem != null)
                    {
                        String key = playlistItem.getUri();
                        // The checks short-circuit in order, so getItem is called only for keys
                        // that are present, and isCached only for completed entries while online.
                        if(audio.audioCacheService.containsItem(key) && audio.audioCacheService.getItem(key).isCompleted() && (!online || !audio.isCached(key)))
                        {
                            audio.audioCacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                    index++;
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
    protected final void onPostExecute(Object value)
    {
        Boolean result = (Boolean)value;
        // Unboxes the flag; a cancelled task never touches the adapter.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Declared after the methods, but it is read by both of them and must not be null when the
     * task runs.
     */
    Audio83078 audio;
}
