/*
 * Background pass that aligns the cache service's records for each playlist item with the files on
 * disk and with the playback service. For an item with a cache entry, it clears the completed flag
 * when the network is unavailable or the file check fails. It also stops playing or streaming
 * entries that are not the current item, and may start a download for a queued entry. The current
 * item is then marked streaming, playing or paused. The task returns whether any record changed,
 * and the adapter is refreshed only in that case.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Must be assigned before execute, since every callback dereferences it without a check.
 */
final class Audio83073CacheRefreshTask extends AsyncTask {
    Audio83073 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service, the result stays false and no record is touched.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
        } else {
            boolean available = NetworkUtils.isAvailable(activity);
            boolean restricted = NetworkUtils.isDownloadAllowed(activity);
            if (activity.audioService != null) {
                boolean contains = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem audioItem;
                // When the activity shows a different playlist from the service, an empty item is
                // compared instead of the service's current item.
                if (contains) {
                    audioItem = activity.audioService.getCurrentItem();
                } else {
                    audioItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count; i++) {
                    // Checked once per item, so a cancelled run returns the changes made so far.
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean itemEqualsCurrent = item.isSameAs(audioItem);
                        boolean hasCacheItem = activity.cacheService.containsItem(key);
                        if (hasCacheItem) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            // Worked case: with available false, a completed entry is reset even
                            // if its file exists; with available true, it is reset only when
                            // isCachedFile returns false.
                            if (cacheItem.isCompleted() && !(available && Audio83073.isCachedFile(activity, key))) {
                                activity.cacheService.setCompleted(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // When restricted is true and the entry is QUEUED, a downloadable item
                            // is passed to download instead of the stop check; that call does not
                            // set changed.
                            if (!restricted || state != CacheState.QUEUED) {
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!contains || !itemEqualsCurrent) {
                                        activity.cacheService.setStatus(key, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            } else {
                                if (item.isDownloadable()) {
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            }
                        }
                        // This also runs for a current item without a cache entry, so setStatus
                        // can receive a key that containsItem reported absent.
                        if (contains && itemEqualsCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the completed-flag check runs and no status
                // changes.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.cacheService.containsItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (cacheItem.isCompleted()) {
                                if (!(available && Audio83073.isCachedFile(activity, key))) {
                                    activity.cacheService.setCompleted(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
