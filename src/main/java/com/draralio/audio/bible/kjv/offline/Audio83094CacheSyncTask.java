/*
 * Background task that reconciles each playlist item's entry in audio.audioCacheService with the
 * files on disk, the network and the playback service. doInBackground walks the playlist and
 * clears completed marks whose file is gone or whose network is down. When a playback service is
 * bound, it also starts queued downloads and moves PLAYING, STREAMING and PAUSED marks onto the
 * service's current item. It returns a Boolean that says whether any entry was rewritten, and
 * onPostExecute redraws audio's list adapter only when that is true and the task was not
 * cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83094CacheSyncTask extends AsyncTask {
    /**
     * Owner whose playlist, services and list adapter both phases read. Nothing in this class
     * assigns it, so it must be set before execute.
     */
    Audio83094 audio;

    // Brings the cache entries in line with the playlist and the playback state; returns whether any entry changed.
     protected final Object doInBackground(Object[] objects){
        boolean changed;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the list is not redrawn.
        if(audio.playlist == null || audio.audioCacheService == null)
        {
            changed = false;
        }else {
            // Both network checks are taken once, up front, so every item in this pass is judged
            // against the same snapshot.
            boolean available = NetworkUtils.isAvailable(audio);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(audio);
            if(audio.audioService != null) {
                // When the service plays another playlist, currentItem is AudioItem.empty() rather
                // than null, so isSameAs below always gets a non-null argument. The play-state
                // checks below also require isCurrentPlaylist, so no item of this list is marked
                // as playing.
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = null;
                if(isCurrentPlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items rather than mid-item.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    // Null slots are skipped and never count as a change.
                    if(item == null) {
                        continue;
                    }
                    String url = item.getUri();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    CacheState state;
                    if(audio.audioCacheService.containsItem(url)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(url);
                        // A completed mark is cleared when the network is unavailable, even if the
                        // file exists, or when the cache has no file for the URL. For example,
                        // with the network up and the file deleted, !isCached is true and the mark
                        // is cleared.
                        if(cacheItem.isCompleted() && (!available || !audio.isCached(url))) {
                            audio.audioCacheService.setCompleted(url, false);
                            changed = true;
                        }
                        state = cacheItem.getState();
                        // Queued entries start caching only while downloads are allowed, and only
                        // for downloadable items.
                        if(downloadAllowed && state == CacheState.QUEUED) {
                            // While an entry stays QUEUED, each run requests its download again;
                            // this request does not set changed.
                            if(item.isDownloadable()) {
                                audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                            // A PLAYING or STREAMING mark on an item that is not the service's
                            // current item, or that belongs to a playlist the service isn't
                            // playing, is reset to STOPPED.
                            audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // The current item's mark is rewritten on every run while the service plays or
                    // is paused, and changed is set each time, so the list redraws on every run
                    // during playback. In any other service state the mark is left untouched.
                    if(isCurrentPlaylist && isCurrentItem) {
                        if(audio.audioService.isPlaying()) {
                            if(audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if(audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else
            {
                // Without a playback service, only completed marks are checked; play-state marks
                // and queued downloads are left as they are.
                int count = audio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    String url = item.getUri();
                    if(audio.audioCacheService.containsItem(url) && audio.audioCacheService.getItem(url).isCompleted() && (!available || !audio.isCached(url))) {
                        audio.audioCacheService.setCompleted(url, false);
                        changed = true;
                    }
                }

            }
        }
        // Boxed so that the untyped AsyncTask can hand the result to onPostExecute.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        // The cast holds because every path of doInBackground returns a Boolean.
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue())
        {
            // notifyDataSetChanged makes the list rebind its rows, so they pick up the entries
            // changed in the background.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
