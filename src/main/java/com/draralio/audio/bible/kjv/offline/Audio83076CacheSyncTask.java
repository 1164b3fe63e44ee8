/*
 * Runs on an AsyncTask worker thread and walks the activity's playlist item by item. For each item
 * it compares the cache service's record with network availability, the cached file on storage and
 * the player service's current track, and writes corrected flags and states back through the cache
 * service. The Boolean it returns tells onPostExecute whether to redraw the list adapter. With a
 * player service present, each item also gets queued-download starts and live playing, streaming
 * or paused states. Without one, only the completed flag is checked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; returns whether the list needs a redraw.
final class Audio83076CacheSyncTask extends AsyncTask {

    /**
     * Must be assigned before execute(). Every step reads the playlist and both services through
     * this reference.
     */
    Audio83076 activity;

    /**
     * Returns TRUE once any write in the pass changed what a row shows, otherwise FALSE. Both
     * loops test isCancelled() before each item, so a cancel stops the pass between items. Writes
     * already made for earlier items stay in place.
     */
    protected final Object doInBackground(Object[] params) {
        boolean updateUi = false;

            // With no playlist or no cache service there is nothing to compare, so the pass ends
            // at once and asks for no redraw.
            if (activity.playlist == null || activity.audioCacheService == null) {
                return new Boolean(updateUi);
            }

            // Both network checks are made once, before the loop, so every item in one pass sees
            // the same answers.
            boolean isWifiConnected = NetworkUtils.isAvailable(activity);
            boolean isMobileConnected = NetworkUtils.isDownloadAllowed(activity);

            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                boolean isCurrentPlaylistPlaying = activity.playlist.isSamePlaylist(servicePlaylist);
                // When the service holds another playlist, every item is compared against
                // AudioItem.empty(). isCurrentAudioItem is only ever used together with
                // isCurrentPlaylistPlaying, so items of another playlist never count as current.
                AudioItem currentAudioItem = (isCurrentPlaylistPlaying) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, so the loop bound does not follow the playlist if it
                // changes during the pass.
                final int PLAYLIST_SIZE = activity.playlist.size();

                for (int i = 0; i < PLAYLIST_SIZE && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    // Null entries are skipped and never count as a change.
                    if (audioItem == null)
                        continue;
                    // The item's URI is the key for every cache-service lookup and write below.
                    String key = audioItem.getUri();
                    boolean isCurrentAudioItem = audioItem.isSameAs(currentAudioItem);

                    if (activity.audioCacheService.containsItem(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);

                        // A completed flag is kept only while online and this key's file is cached;
                        // otherwise it is cleared.
                        if (cacheItem.isCompleted()) {
                            boolean isPlaying = (isWifiConnected && Audio83076.isCachedFile(activity, key));
                            if (!isPlaying) {
                                activity.audioCacheService.setCompleted(key, false);
                                updateUi = true;
                            }
                        }

                        CacheState cacheState = cacheItem.getState();

                        // Where downloads are allowed, a queued item that is downloadable and not yet complete starts
                        // its download here; this alone does not request a redraw.
                        if (isMobileConnected && cacheState == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !cacheItem.isCompleted()) {
                                activity.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        }
                        else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A record left as PLAYING or STREAMING is set to STOPPED unless it
                            // belongs to the service's current item on this playlist. The current
                            // item gets its live state again in the next block.
                            if (!isCurrentPlaylistPlaying || !isCurrentAudioItem) {
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                updateUi = true;
                            }
                        }
                    }

                    // This block runs whether or not the cache service held the key. Each pass in
                    // which the current item plays or is paused writes its state and asks for a
                    // redraw, even when the state was already the same.
                    if (isCurrentPlaylistPlaying
                            && isCurrentAudioItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                updateUi = true;
                            }
                            else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                updateUi = true;
                            }
                        }
                        else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            updateUi = true;
                        }
                    }
                }
            }
            else {
                // Without a player service no item can be current. Only stale completed flags are
                // cleared here, and queued or playing states are left alone.
                final int PLAYLIST_SIZE = activity.playlist.size();

                for (int i = 0; i < PLAYLIST_SIZE && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null)
                        continue;
                    String key = audioItem.getUri();

                    if (activity.audioCacheService.containsItem(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);

                        if (cacheItem.isCompleted()) {
                            boolean isPlaying = (isWifiConnected && Audio83076.isCachedFile(activity, key));
                            if (!isPlaying) {
                                activity.audioCacheService.setCompleted(key, false);
                                updateUi = true;
                            }
                        }
                    }
                }
            }

        return new Boolean(updateUi);
    }

    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread with the Boolean from doInBackground. The isCancelled() test keeps a
     * cancelled task from redrawing. Otherwise notifyDataSetChanged rebinds the rows so they show
     * the states written in the background.
     */
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
