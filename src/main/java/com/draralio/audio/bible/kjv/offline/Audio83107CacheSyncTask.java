/*
 * Checks each item of the activity's playlist against network state and playback state, on a
 * background thread, and refreshes the list adapter when any cache entry changed. It reads the
 * activity's playlist, cacheService and service fields, so nothing is examined until the cache
 * service is bound. Completed entries lose their completed flag unless the device is online and
 * the item is pinned. When a playback service exists, stale playing or streaming states are
 * stopped and the current item is marked playing, streaming or paused. doInBackground returns a
 * Boolean change flag that onPostExecute uses to decide whether to redraw.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83107CacheSyncTask extends AsyncTask {
    /**
     * This must be set before execute, since it is read on both the background thread and the UI
     * thread.
     */
    Audio83107 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        boolean result;
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService cacheservice = activity.cacheService;
            }
            // With no playlist or no cache service the result is false, so the adapter is not
            // refreshed.
            result = false;
        } else {
            // Both network checks are taken once per run, not once per item.
            boolean online = NetworkUtils.isAvailable(activity);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(activity);
            if (activity.service != null) {
                // samePlaylist is true when the service plays this same playlist; otherwise an empty
                // item is compared and no entry gets a live state.
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.service
                        .getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = activity.service.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                int pos = 0;
                // Cancellation is checked before each item, so a cancelled run stops partway
                // through and keeps the changes it has already made.
                while (pos < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(pos);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.cacheService.containsItem(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // The completed flag survives only when the device is online and the
                            // item is pinned. When offline, or online but not pinned, the flag is
                            // cleared.
                            if (cacheItem.isCompleted() && !(online && Audio83107.isPinned(activity, uri))) {
                                activity.cacheService.setCompleted(uri, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With downloads allowed, queued downloadable items are passed to
                            // download, which does not count as a change.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable())
                                    activity.cacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.cacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the stop step, so the current item's live state wins. If
                        // the service is neither playing nor paused, the current item keeps its
                        // earlier state.
                        if (samePlaylist && isCurrent)
                            if (activity.service.isPlaying()) {
                                if (!activity.service.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                }
                            } else if (activity.service.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    pos++;
                }
                result = changed;
            } else {
                // Without a playback service only the completed-flag rule applies, and live states
                // are left untouched.
                int count = activity.playlist.size();
                int pos = 0;
                while (pos < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(pos);
                    if (item != null) {
                        String uri = item.getUri();
                        if (activity.cacheService.containsItem(uri) && activity.cacheService.getItem(uri).isCompleted() && !(online && Audio83107.isPinned(activity, uri))) {
                            activity.cacheService.setCompleted(uri, false);
                            changed = true;
                        }
                    }
                    pos++;
                }
                result = changed;
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Cancelled runs and runs with no change skip the redraw; a null adapter is skipped too.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity
                    .getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
