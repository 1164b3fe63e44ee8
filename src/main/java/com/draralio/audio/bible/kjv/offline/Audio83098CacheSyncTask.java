/*
 * Background pass that reconciles the activity's audio-cache entries with the current playlist and
 * playback state, then refreshes the list when anything changed. For each playlist item it can
 * clear a stale completed flag, start downloads for queued items, and set status entries. Status
 * entries are set only when an audio service is bound: stale PLAYING or STREAMING entries are
 * reset to STOPPED, and the item the service is on gets STREAMING, PLAYING or PAUSED. Without a
 * service only completed flags are checked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83098CacheSyncTask extends AsyncTask {

    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio83098 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // When this is false, every completed flag found below is cleared.
            boolean keepCache = NetworkUtils.isAvailable(activity);
            // Gates only the downloading of QUEUED items; status updates happen regardless.
            boolean queueEnabled = NetworkUtils.isDownloadAllowed(activity);

            if (activity.audioService != null) {
                Playlist playingPlaylist = activity.audioService.getPlaylist();
                boolean matchesPlaying = activity.playlist.isSamePlaylist(playingPlaylist);
                // When the service is on another playlist, AudioItem.empty() is used, and the
                // status block at the bottom also requires matchesPlaying.
                AudioItem playingItem = matchesPlaying
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                int playlistSize = activity.playlist.size();
                for (int i = 0; i < playlistSize; i++) {
                    // Checked on each item so a cancelled task stops within one iteration.
                    if (isCancelled()) break;

                    AudioItem current = activity.playlist.getItem(i);
                    if (current == null) continue;

                    String key = current.getUri();
                    boolean isPlayingItem = current.isSameAs(playingItem);

                    if (activity.audioCacheService.containsItem(key)) {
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
                        // Example: with downloads allowed, a QUEUED, downloadable, not-completed
                        // item gets download(uri, false, false); a PLAYING item that is not the
                        // service's current one becomes STOPPED.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (current.isDownloadable() && !cacheItem.isCompleted()) {
                                activity.audioCacheService.download(current.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            if (!matchesPlaying || !isPlayingItem) {
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // If the service is neither playing nor paused, the current item's status is
                    // left as it was.
                    if (matchesPlaying && isPlayingItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // No audio service: only the completed flags are reconciled.
                int playlistSize = activity.playlist.size();
                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled()) break;

                    AudioItem current = activity.playlist.getItem(i);
                    if (current == null) continue;

                    String key = current.getUri();
                    if (activity.audioCacheService.containsItem(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        if (cacheItem.isCompleted()) {
                            if (!keepCache || !activity.isCached(key)) {
                                activity.audioCacheService.setCompleted(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // True if any flag or status was written, which tells onPostExecute to redraw.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // AsyncTask skips onPostExecute for a cancelled task; the isCancelled check adds a guard,
        // and an unchanged pass causes no redraw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
