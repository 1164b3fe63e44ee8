/*
 * Background task that walks the owner's playlist and brings each cache service entry in line with
 * network conditions and playback, then redraws the list if anything changed. With an audio
 * service bound it also queues downloads, stops stale PLAYING or STREAMING marks and marks the
 * current item; without one it only clears completed marks. audio must be assigned before execute,
 * since doInBackground dereferences it unchecked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83085CacheRefreshTask extends AsyncTask {
    Audio83085 audio;

    // Brings the cache entries in line with the playback state; the result
    // tells whether the list has to be redrawn.
    protected final Object doInBackground(final Object[] args) {
        // Set by any entry change; returned boxed so onPostExecute can decide whether to redraw.
        boolean refresh = false;

        if (audio.playlist != null
                && audio.audioCacheService != null) {
            // Holds NetworkUtils' availability result; a completed entry keeps its completed mark
            // only when this is true and isCached reports the track.
            final boolean deleteCompleted = NetworkUtils
                    .isAvailable(audio);
            // Gates starting downloads for QUEUED entries.
            final boolean downloadQueued = NetworkUtils.isDownloadAllowed(audio);
            if (audio.audioService != null) {
                final Playlist audioPlaylist = audio.audioService.getPlaylist();
                // A different service playlist means no entry here can be the one playing.
                final boolean samePlaylist = audio.playlist
                        .isSamePlaylist(audioPlaylist);
                // For a different playlist, AudioItem.empty() stands in as the current item, so no
                // entry counts as current.
                final AudioItem currentItem = samePlaylist ? audio.audioService
                        .getCurrentItem() : AudioItem.empty();
                final int count = audio.playlist.size();
                // Checking isCancelled on each pass ends the walk early after cancel(); AsyncTask
                // then calls onCancelled, which does nothing, instead of onPostExecute.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = audio.playlist.getItem(i);
                    // Null playlist slots are skipped without affecting the count.
                    if (item != null) {
                        final String track = item.getUri();
                        final boolean sameItem = item.isSameAs(currentItem);
                        if (audio.audioCacheService.containsItem(track)) {
                            final CacheItem cacheItem = audio.audioCacheService
                                    .getItem(track);
                            // Example: a completed entry while the network is down, or whose track
                            // isCached rejects, loses its completed mark and triggers a redraw.
                            if (cacheItem.isCompleted()) {
                                final boolean inUse = deleteCompleted
                                        && audio.isCached(track);
                                if (!inUse) {
                                    audio.audioCacheService.setCompleted(track,
                                            false);
                                    refresh = true;
                                }
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry starts a download only when downloads are allowed,
                            // the item is downloadable and the track is not already cached.
                            if (downloadQueued
                                    && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable()
                                        && !audio.isCached(track)) {
                                    audio.audioCacheService.download(item
                                            .getUri(), false, false);
                                }
                            }
                            else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!samePlaylist || !sameItem)) {
                                // Reached for a PLAYING or STREAMING entry that is not the current
                                // item of the same playlist, so a marker left from an earlier
                                // track becomes STOPPED.
                                audio.audioCacheService.setStatus(track,
                                        CacheState.STOPPED);
                                refresh = true;
                            }
                        }
                        // The current item is marked whether or not it already had an entry:
                        // STREAMING or PLAYING while playing, PAUSED when paused, untouched
                        // otherwise. Each write sets refresh, so a playing list redraws on every
                        // run.
                        if (samePlaylist && sameItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(track,
                                            CacheState.STREAMING);
                                    refresh = true;
                                }
                                else {
                                    audio.audioCacheService.setStatus(track,
                                            CacheState.PLAYING);
                                    refresh = true;
                                }
                            }
                            else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(track,
                                        CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound, playback state is unknown, so only completed marks
                // are checked, using the same rule as above.
                final int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String name = item.getUri();
                        if (audio.audioCacheService.containsItem(name)) {
                            final CacheItem cacheItem = audio.audioCacheService
                                    .getItem(name);
                            if (cacheItem.isCompleted()) {
                                final boolean shouldDeleteCompleted = deleteCompleted
                                        && audio.isCached(name);
                                if (!shouldDeleteCompleted) {
                                    audio.audioCacheService.setCompleted(name,
                                            false);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(refresh);
    }

    /**
     * Cancellation needs no cleanup; the partial result is simply discarded.
     */
    protected final void onCancelled() {}

    protected final void onPostExecute(final Object result) {
        final boolean refresh = ((Boolean) result).booleanValue();
        // Redraws only when an entry changed and the task was not cancelled; a missing adapter is
        // skipped.
        if (!isCancelled() && refresh) {
            final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
