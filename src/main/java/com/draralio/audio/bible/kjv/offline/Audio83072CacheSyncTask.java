/*
 * Background pass that brings the cache entry flags of every item in the activity's playlist in
 * line with network settings and the playback service, then redraws the list if anything changed.
 * doInBackground walks the playlist on a worker thread. It resets completed flags that fail the
 * protected check, starts queued downloads when auto-caching is allowed, and keeps PLAYING,
 * STREAMING and PAUSED markers on the service's current item only. onPostExecute runs on the UI
 * thread and calls notifyDataSetChanged only when the returned Boolean is true and the task was
 * not cancelled. The activity field must be assigned before execute, because the constructor
 * leaves it null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83072CacheSyncTask extends AsyncTask {
    /**
     * Must be set before the task runs; both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio83072 activity;

    Audio83072CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Unless both the playlist and the cache service exist, nothing is touched and false is
        // returned.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean streamingAllowed = NetworkUtils.isAvailable(activity);
            boolean autoCacheEnabled = NetworkUtils.isDownloadAllowed(activity);
            if (activity.audioService != null) {
                // When the service holds a different playlist, current becomes AudioItem.empty()
                // instead of the service's item, and samePlaylist is checked again before any
                // marker is set.
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int i = 0;
                // Cancellation is checked before each item, so a cancelled task stops part-way;
                // onPostExecute is then not called, so no redraw happens.
                while (i < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (activity.cacheService.containsItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            // A completed entry keeps its flag only when the network is available
                            // and isProtectedItem is true; offline, for example, every completed
                            // entry is reset to not completed.
                            if (cacheItem.isCompleted() && !(streamingAllowed && Audio83072.isProtectedItem(activity, key))) {
                                activity.cacheService.setCompleted(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Without auto-caching a queued entry falls to the else branch, which
                            // only acts on PLAYING or STREAMING states, so the entry stays queued.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !cacheItem.isCompleted()) {
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A PLAYING or STREAMING marker on any item other than the
                                // service's current one is reset to STOPPED.
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is written even if it had no cache entry
                        // before; when the service is neither playing nor paused, the status is
                        // left as it was.
                        if (samePlaylist && isCurrent) {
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
                    i++;
                }
            } else {
                // With no bound playback service, only the completed-flag check runs, so no
                // statuses change and no downloads start.
                int count = activity.playlist.size();
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.cacheService.containsItem(key) && activity.cacheService.getItem(key).isCompleted() && !(streamingAllowed && Audio83072.isProtectedItem(activity, key))) {
                            activity.cacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        } else if (activity.playlist != null && activity.cacheService == null) {
            // no-op
        }
        // The flag is boxed because the raw-typed task passes an Object to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // doInBackground always returns a non-null Boolean, so this unboxing never sees null.
        if (!isCancelled() && changed) {
            // The cast to BaseAdapter gives access to notifyDataSetChanged, which redraws rows
            // with the new cache states.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
