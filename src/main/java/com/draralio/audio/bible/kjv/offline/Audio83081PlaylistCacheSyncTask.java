/*
 * Reconciles the cache service's per-track entries with the Audio83081 playlist on a background
 * thread, and redraws the list when anything changed. For each playlist item it clears the
 * completed mark on completed entries that fail the isCached check. It starts downloads for queued
 * entries when wifiOnly is set, and marks tracks other than the service's current one as stopped
 * if they were playing or streaming. It also copies the service's playing, streaming or paused
 * state onto the current track. The boolean result decides whether onPostExecute redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83081PlaylistCacheSyncTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Must be set before execute; doInBackground reads it without a null check.
     */
    Audio83081 activity;

    protected final Boolean doInBackground(Object... params) {
        boolean trackUpdated = false;

        // Without a playlist or a bound cache service there is nothing to compare, and returning
        // false keeps the list from being redrawn.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return Boolean.valueOf(false);
        } else {
            // Both values are read once per run, so a network change during the loop is only seen
            // on the next run.
            boolean available = NetworkUtils.isAvailable(this.activity);
            boolean wifiOnly = NetworkUtils.isDownloadAllowed(this.activity);
            boolean serviceConnected = this.activity.audioService != null;
            boolean updated = false;
            if (serviceConnected) {
                // When the service plays another playlist, serviceItem is the empty item and
                // isCurrentService is false, so no entry in this playlist is treated as current.
                boolean isCurrentService = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem serviceItem = isCurrentService ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.activity.playlist.size();
                // The loop stops early once cancelled; the partial result is then dropped, because
                // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String itemFileName = item.getUri();
                        boolean isSameGroup = item.isSameAs(serviceItem);
                        if (this.activity.audioCacheService.containsItem(itemFileName)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(itemFileName);
                            if (cacheItem.isCompleted()) {
                                boolean itemInUse = false;
                                // With no network, itemInUse stays false, so every completed entry
                                // loses its completed mark.
                                if (available) {
                                    itemInUse = this.activity.isCached(itemFileName);
                                }
                                if (!itemInUse) {
                                    this.activity.audioCacheService.setCompleted(itemFileName, false);
                                    updated = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries start downloading in Wi-Fi-only mode, but only for
                            // downloadable items. This does not set updated, so
                            // it alone never redraws the list.
                            if (wifiOnly && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentService || !isSameGroup)) {
                                this.activity.audioCacheService.setStatus(itemFileName, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This runs whether or not the cache holds the item; a service that is
                        // neither playing nor paused changes nothing here.
                        if (isCurrentService && isSameGroup) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(itemFileName, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(itemFileName, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(itemFileName, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                trackUpdated = updated;
            } else {
                int itemCount = this.activity.playlist.size();
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String itemFileName = item.getUri();
                        if (this.activity.audioCacheService.containsItem(itemFileName)) {
                            if (this.activity.audioCacheService.getItem(itemFileName).isCompleted()) {
                                boolean itemInUse = false;
                                if (available) {
                                    itemInUse = this.activity.isCached(itemFileName);
                                }
                                if (!itemInUse) {
                                    this.activity.audioCacheService.setCompleted(itemFileName, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
                trackUpdated = updated;
            }
            return Boolean.valueOf(trackUpdated);
        }
    }

    protected final void onCancelled() {
    }

    /**
     * changed is never null, since doInBackground always returns a Boolean.
     */
    protected final void onPostExecute(Boolean changed) {
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
