/*
 * Reconciles the activity's playlist with the cache service off the UI thread, then refreshes the
 * list adapter if anything changed. doInBackground walks every playlist item, clears stale
 * completed flags and starts queued downloads. It also moves playing and streaming markers so that
 * only the audio service's current item carries a live state. The Boolean it returns is read by
 * onPostExecute to decide on notifyDataSetChanged. The constructor does not set the activity
 * field, so it must be assigned before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83064CacheSyncTask extends AsyncTask {
    Audio83064 activity;

    Audio83064CacheSyncTask() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground returning a Boolean on every path. A cancelled task
        // skips the refresh even when the flag is true.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Both the playlist and the cache service are required. If either is missing, nothing is
        // touched and the result is false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean connected = NetworkUtils.isAvailable(this.activity);
            boolean downloadsAllowed = NetworkUtils.isDownloadAllowed(this.activity);
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // The service's current item is used only when the service plays this same
                // playlist; otherwise AudioItem.empty() is compared instead.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the walk between items,
                // and changes already made stay in the cache service.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            // A completed flag is dropped when offline, or when the URL has no
                            // cached file.
                            if (cacheItem.isCompleted() && (!connected || !this.activity.isCached(url))) {
                                this.activity.cacheService.setCompleted(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items start downloading only when downloads are allowed and the
                            // item is downloadable.
                            if (downloadsAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    // Starting a download does not set changed, so it does not by
                                    // itself trigger an adapter refresh.
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This block runs whether or not the cache service already holds the URL.
                        // A current item that is neither playing nor paused keeps its state.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only completed flags are cleared; states are left as
                // they are.
                int count = this.activity.playlist.size();
                boolean cleared = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.cacheService.containsItem(url) && this.activity.cacheService.getItem(url).isCompleted() && (!connected || !this.activity.isCached(url))) {
                            this.activity.cacheService.setCompleted(url, false);
                            cleared = true;
                        }
                    }
                }
                changed = cleared;
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }
}
