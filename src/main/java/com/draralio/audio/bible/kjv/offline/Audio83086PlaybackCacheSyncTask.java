/*
 * Walks the activity's playlist on a background thread and brings each item's cache entry in line
 * with the network state and the playback service. If anything changed, it refreshes the list
 * adapter on the main thread. doInBackground returns a Boolean that onPostExecute reads. Both
 * branches reset completed entries unless the device is online and the item is cached. With a
 * bound service, the sync also requests downloads for QUEUED items and sets PLAYING, STREAMING,
 * PAUSED or STOPPED to match the service's current item. Cancelling stops the loop between items
 * and suppresses the refresh.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

class Audio83086PlaybackCacheSyncTask
extends AsyncTask {
    /**
     * Must be set before execute, because doInBackground and onPostExecute both dereference it
     * without a null check.
     */
    Audio83086 audio;
    
    protected void onCancelled() {
    }
    
    protected Object doInBackground(Object[] params) {
        if (this.audio.playlist == null ||
            this.audio.cacheService == null) {
            // With no playlist or no cache service there is nothing to reconcile, and false keeps
            // onPostExecute from refreshing the list.
            return new Boolean(false);
        }
        
        boolean modified = false;
        // Both flags are read once, so every item in one pass sees the same network state.
        boolean online = NetworkUtils.isAvailable(this.audio);
        boolean streamingAllowed = NetworkUtils.isDownloadAllowed(this.audio);
        
        if (this.audio.audioService != null) {
            // When the service holds another playlist, current is AudioItem.empty(). No item then
            // counts as current, and any PLAYING or STREAMING entry becomes STOPPED.
            boolean matchesCurrent = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem current = matchesCurrent ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.audio.playlist.size();
            String url;
            AudioItem item;
            boolean itemIsCurrent;
            for (int i = 0;
                 (i < size) && !isCancelled(); i = i + 1) {
                item = this.audio.playlist.getItem(i);
                if (item != null) {
                    url = item.getUri();
                    itemIsCurrent = item.isSameAs(current);
                    
                    if (this.audio.cacheService.containsItem(url)) {
                        CacheItem cacheItem = this.audio.cacheService.getItem(url);
                        
                        // a completed item is reset unless the device is online and the item is still in use
                        if (cacheItem.isCompleted()) {
                            // When offline, isCached is never called and inUse is false, so every
                            // completed entry in the playlist is reset.
                            boolean inUse = online ? this.audio.isCached(url) : false;
                            if (!inUse) {
                                this.audio.cacheService.setCompleted(url, false);
                                modified = true;
                            }
                        }
                        
                        // request a download if queued
                        CacheState itemState = cacheItem.getState();
                        // A QUEUED item stays queued when downloads are not allowed, when it is
                        // not downloadable, or when it is already cached.
                        if (streamingAllowed && (itemState == CacheState.QUEUED)) {
                            if (item.isDownloadable() && !this.audio.isCached(url)) {
                                this.audio.cacheService.download(item.getUri(), false, false);
                            }
                        }
                        else if (((itemState == CacheState.PLAYING) || (itemState == CacheState.STREAMING)) && (
                                !matchesCurrent || !itemIsCurrent)) {
                            this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                            modified = true;
                        }
                    }
                    
                    // This step runs even when the cache has no entry for url. A current item that
                    // is neither playing nor paused keeps whatever status it had.
                    if (matchesCurrent && itemIsCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                                modified = true;
                            }
                            else {
                                this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                                modified = true;
                            }
                        }
                        else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            }
        }
        else {
            // Without a bound service, only the completed flags are reconciled, and play states
            // are left as they are.
            int size = this.audio.playlist.size();
            for (int i = 0; (i < size) && !isCancelled(); i = i + 1) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    if (this.audio.cacheService.containsItem(url)) {
                        CacheItem cacheItem = this.audio.cacheService.getItem(url);
                        if (cacheItem.isCompleted()) {
                            boolean inUse = online ? this.audio.isCached(url) : false;
                            if (!inUse) {
                                this.audio.cacheService.setCompleted(url, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }
            
        return new Boolean(modified);
    }
    
    protected void onPostExecute(Object value) {
        Boolean modified = (Boolean) value;
        // Nothing is refreshed after a cancel or when no entry changed, and a null adapter is
        // skipped.
        if (!isCancelled() && modified.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
