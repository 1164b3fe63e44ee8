/*
 * Reconciles the activity's cache entries with the current playback state, one playlist item at a
 * time, on a background thread. The `activity` field must be set before `execute`, because every
 * step reads its `playlist`, `cacheService` and `audioService` fields. A completed flag is cleared
 * unless `NetworkUtils.isAvailable` and `activity.isCached` both hold. When an audio service is
 * bound, QUEUED items may also be downloaded, stale PLAYING or STREAMING states are stopped, and
 * the service's current item gets its live status. The Boolean result tells `onPostExecute`
 * whether the list adapter must redraw.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83090CacheRefreshTask extends AsyncTask { Audio83090CacheRefreshTask(){} Audio83090 activity;
    /**
     * Update cache state in background
     */
    @Override
    protected final Object doInBackground(Object params[]) {
        // If either field is null, nothing is touched and the task returns false.
        final boolean ready = activity.playlist != null && activity.cacheService != null;
        boolean changed;
        if (ready) {
            changed = false;
            final boolean preserveCache = NetworkUtils.isAvailable(activity);
            final boolean autoDownload = NetworkUtils.isDownloadAllowed(activity);

            if (activity.audioService != null) {
                final boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                String id;
                if (isCurrentPlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    // The placeholder gives `isSameAs` a non-null item to compare with;
                    // `isCurrentItem` is only acted on together with `isCurrentPlaylist`.
                    currentItem = AudioItem.empty();
                }

                final int count = activity.playlist.size();
                changed = false;
                int index = 0;
                // Checking `isCancelled` on every pass stops the walk early, but changes already
                // written to the cache service stay applied.
                while (index < count && !isCancelled()) {
                    final AudioItem item = activity.playlist.getItem(index);

                    if (item != null) {
                        id = item.getUri();
                        final boolean isCurrentItem = item.isSameAs(currentItem);
                        final boolean cached = activity.cacheService.containsItem(id);

                        if (cached) {
                            final CacheItem cacheItem = activity.cacheService.getItem(id);

                            // For example, with the network available and `isCached(id)` true the
                            // flag stays; if the network is unavailable, the same entry is reset
                            // to not completed.
                            if (cacheItem.isCompleted()) {
                                // Protected tracks keep their completed flag while the cache is preserved
                                final boolean keep = preserveCache && activity.isCached(id);

                                if (!keep) {
                                    activity.cacheService.setCompleted(id, false);
                                    changed = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();

                            // Because of the else-if, a QUEUED entry with downloads not allowed
                            // matches neither branch and is left alone.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !activity.isCached(id)) {
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Only the item the audio service is actually on may keep a
                                // PLAYING or STREAMING state; any other item in that state is
                                // stopped.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    activity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs whether or not the item passed `containsItem`, and after the
                        // stop step, so the current item always ends with the live status.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            } else {
                // Without an audio service, nothing can be playing, so only completed flags are
                // reconciled here.
                final int count = activity.playlist.size();
                changed = false;
                int index = 0;
                while (index < count && !isCancelled()) {
                    final AudioItem item = activity.playlist.getItem(index);

                    if (item != null) {
                        final String id = item.getUri();
                        final boolean cached = activity.cacheService.containsItem(id);

                        if (cached) {
                            final CacheItem cacheItem = activity.cacheService.getItem(id);

                            if (cacheItem.isCompleted()) {
                                // This is the same rule as the `keep` test above, written in
                                // negated form.
                                final boolean reset = !preserveCache || !activity.isCached(id);

                                if (reset) {
                                    activity.cacheService.setCompleted(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                    index++;
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }
/**
     * Handle cancellation
     */
    @Override
    protected final void onCancelled() {}
/**
     * Refresh adapter on completion
     */
    @Override
    protected final void onPostExecute(Object value) {
        final Boolean result = (Boolean)value;
        // A cancelled run, or one with no changes, skips the redraw.
        if (!isCancelled() && result.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
}
}
