/*
 * Runs in the background to bring the cache service's per-item state in line with the player's
 * playlist and, when an audio service is bound, with what that service is playing. Both branches
 * walk the playlist, unmark completed entries unless the device is online and isProtectedItem
 * holds, and record whether anything changed. The bound branch also resubmits queued downloads,
 * stops entries that are not the current item, and sets the current item to streaming, playing or
 * paused. The boolean result goes to onPostExecute, which refreshes the list adapter only when
 * something changed and the task was not cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83075CacheSyncTask extends AsyncTask {
    /**
     * Has no constructor and must be set before the task runs, since doInBackground dereferences
     * it at once.
     */
    Audio83075 player;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;

        // Without both a playlist and a cache service there is nothing to sync, and returning
        // false keeps the adapter from refreshing.
        if (player.playlist == null || player.cacheService == null) {
            return false;
        }

        boolean online = NetworkUtils.isAvailable(player);
        boolean wifiOnly = NetworkUtils.isDownloadAllowed(player);
        boolean localMode = player.audioService != null;

        if (localMode) {
            Playlist svcPlaylist = player.audioService.getPlaylist();
            boolean sameRef = player.playlist.isSamePlaylist(svcPlaylist);
            AudioItem currentItem;
            // The service's current item counts only when the service holds this same playlist;
            // otherwise an empty item is used and sameRef stays false, so any playing or streaming
            // entry is set to STOPPED below.
            if (sameRef) {
                currentItem = player.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }

            int size = player.playlist.size();
            // isCancelled is checked per item, so a cancelled sync stops partway through the
            // playlist.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) continue;

                String id = item.getUri();
                boolean matchesCurrent = item.isSameAs(currentItem);

                if (player.cacheService.containsItem(id)) {
                    CacheItem cacheItem = player.cacheService.getItem(id);

                    if (cacheItem.isCompleted()) {
                        // A completed entry stays completed only when online and isProtectedItem
                        // returns true for its id; for example, when offline every completed entry
                        // is reset.
                        boolean expired = !(online && Audio83075.isProtectedItem(player, id));
                        if (expired) {
                            player.cacheService.setCompleted(id, false);
                            changed = true;
                        }
                    }

                    CacheState state = cacheItem.getState();
                    // A QUEUED entry is resubmitted through download(uri, false, false) only when
                    // wifiOnly is true, the item is downloadable and its cache entry is not
                    // completed.
                    if (wifiOnly && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !cacheItem.isCompleted()) {
                            player.cacheService.download(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // Any entry still flagged playing or streaming that is not the service's
                        // current item in this same playlist is stopped.
                        if (!sameRef || !matchesCurrent) {
                            player.cacheService.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This runs after the stop check, so the current item's status is rewritten from
                // the live service state; when the service is neither playing nor paused, the
                // status is left alone.
                if (sameRef && matchesCurrent) {
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.cacheService.setStatus(id, CacheState.STREAMING);
                        } else {
                            player.cacheService.setStatus(id, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (player.audioService.isPaused()) {
                        player.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no bound audio service, only the completed-flag reset applies, and statuses are
            // left untouched.
            int size = player.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) continue;
                String id = item.getUri();

                if (player.cacheService.containsItem(id)) {
                    CacheItem cacheItem = player.cacheService.getItem(id);
                    if (cacheItem.isCompleted()) {
                        boolean expired = !(online && Audio83075.isProtectedItem(player, id));
                        if (expired) {
                            player.cacheService.setCompleted(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter is cast to BaseAdapter for notifyDataSetChanged; a null adapter is
            // skipped.
            BaseAdapter listAdapter = (BaseAdapter) player.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
