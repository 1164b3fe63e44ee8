/*
 * Runs one background pass that brings the cache records for the activity's playlist in line with
 * network state and the playback service, then refreshes the list if anything changed.
 * doInBackground visits each playlist item in order. It clears completed flags that no longer hold
 * and starts queued downloads when downloads are allowed. It also sets stale playing or streaming
 * statuses to stopped and stamps the service's current item with its live state. onPostExecute
 * redraws the adapter only for a reported change on a task that was not cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83096PlaylistLoadTask extends AsyncTask {
    
    /**
     * Activity whose playlist and services the pass reads and writes directly; doInBackground
     * dereferences it at once, so it must be assigned before execute.
     */
    Audio83096 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Set by any status or completed-flag write and decides whether the list is redrawn;
        // starting a download alone leaves it false.
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both network checks are read once, so every item in the pass is judged against the
            // same snapshot.
            boolean keepCache = NetworkUtils.isAvailable(activity);
            boolean queueEnabled = NetworkUtils.isDownloadAllowed(activity);

            if (activity.audioService != null) {
                Playlist playingPlaylist = activity.audioService.getPlaylist();
                // When the activity shows a different playlist than the service plays, playingItem
                // is the empty item and no entry counts as playing.
                boolean matchesPlaying = activity.playlist.isSamePlaylist(playingPlaylist);
                AudioItem playingItem = matchesPlaying
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                int playlistSize = activity.playlist.size();
                for (int i = 0; i < playlistSize; i++) {
                    // Items after a cancellation are left untouched; the flag returned covers only
                    // the items already visited.
                    if (isCancelled()) break;

                    AudioItem current = activity.playlist.getItem(i);
                    if (current == null) continue;

                    String key = current.getUri();
                    boolean isPlayingItem = current.isSameAs(playingItem);

                    // An item with no cache record still reaches the playing-item check further
                    // down, which writes a status for it anyway.
                    if (!activity.audioCacheService.containsItem(key)) {
                        // ignore
                    } else {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        if (cacheItem.isCompleted()) {
                            // The completed flag survives only while connected and when this
                            // track is cached.
                            if (!keepCache || !activity.isCached(key)) {
                                activity.audioCacheService.setCompleted(key, false);
                                changed = true;
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // With downloads off, a queued entry falls through to the
                        // playing/streaming test, fails it, and stays queued.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (current.isDownloadable() && !cacheItem.isCompleted()) {
                                activity.audioCacheService.download(current.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: the playlists match and item 3 is current; item 5, still
                            // marked PLAYING, becomes STOPPED, while item 3 is left for the block
                            // below.
                            if (!matchesPlaying || !isPlayingItem) {
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item gets STREAMING or PLAYING while the service plays and
                    // PAUSED while it is paused; in any other service state its status is not
                    // written.
                    if (matchesPlaying && isPlayingItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a playback service only completed flags are checked; statuses and queued
                // downloads are left alone.
                int playlistSize = activity.playlist.size();
                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled()) break;

                    AudioItem current = activity.playlist.getItem(i);
                    if (current == null) continue;

                    String key = current.getUri();
                    if (!activity.audioCacheService.containsItem(key)) continue;

                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    if (!cacheItem.isCompleted()) continue;

                    if (!keepCache || !activity.isCached(key)) {
                        activity.audioCacheService.setCompleted(key, false);
                        changed = true;
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask signature returns Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The cast and unboxing rely on doInBackground returning a Boolean on every path.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }

}
