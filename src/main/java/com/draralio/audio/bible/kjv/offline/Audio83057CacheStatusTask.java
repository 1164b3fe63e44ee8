/*
 * Runs in the background over the activity's playlist and brings each track's cache record in line
 * with the network, the cache files on disk and the playback service. It redraws the list only
 * when some record changed. doInBackground walks the tracks in index order, stops early when
 * cancelled and returns a Boolean that onPostExecute reads on the UI thread. The constructor
 * leaves activity unset, so the creator must assign it before execute, because doInBackground
 * reads it at once.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83057CacheStatusTask extends AsyncTask {
    /**
     * The activity whose playlist, services and adapter are read and updated; it must be non-null
     * by the time the task runs.
     */
    Audio83057 activity;

    Audio83057CacheStatusTask() {
    }

    protected final Object doInBackground(Object params[]) {
        boolean changed;
        changed = false;
        // Without a playlist or a cache service there is nothing to check, so the result stays
        // false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            changed = false;
        } else {
            // Both network readings are taken once, before the loop, so every track is judged
            // against the same values even if the network changes during the pass.
            boolean available = NetworkUtils.isAvailable(activity);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(activity);
            // With a service, the current item counts only when the service plays this same
            // playlist. Otherwise AudioItem.empty() is compared with each track, so no track is
            // treated as the service's current one unless it matches that empty item.
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                String location;
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.playlist.size();
                int index = 0;
                changed = false;
                while (index < count && !isCancelled())  {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem != null) {
                        location = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.containsItem(location)) {
                            CacheItem cacheitem = activity.audioCacheService.getItem(location);
                            // The cached flag is dropped when the network is unavailable or when
                            // the location has no cached file.
                            if (cacheitem.isCompleted() && (!available || !activity.isCached(location))) {
                                activity.audioCacheService.setCompleted(location, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A queued track is downloaded only while downloads are allowed and
                            // the item is downloadable. In any other case, a track still marked
                            // PLAYING or STREAMING that is not the service's current track on this
                            // playlist is set back to STOPPED. This clears playing marks left on
                            // tracks the service has moved away from.
                            if (downloadAllowed && cachestate == CacheState.QUEUED) {
                                if (audioItem.isDownloadable()) {
                                    String itemLocation = audioItem.getUri();
                                    activity.audioCacheService.download(itemLocation, false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                activity
                                        .audioCacheService
                                        .setStatus(location, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's mark then follows the service: STREAMING or PLAYING
                        // while it plays, PAUSED while paused, and unchanged in any other service
                        // state. This step runs whether or not containsItem found a record for the
                        // location.
                        if (samePlaylist && isCurrent)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity
                                            .audioCacheService
                                            .setStatus(location, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity
                                            .audioCacheService
                                            .setStatus(location, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity
                                        .audioCacheService
                                        .setStatus(location, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    index++;
                }
            } else {
                // Without a service only the completed flag is checked, so playing or paused marks
                // are not touched in this branch.
                int count = activity.playlist.size();
                int index = 0;
                while (index < count && !isCancelled()) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem != null) {
                        String location = audioItem.getUri();
                        if (activity.audioCacheService.containsItem(location) && activity.audioCacheService.getItem(location).isCompleted() && (!available || !activity.isCached(location))) {
                            activity.audioCacheService.setCompleted(location, false);
                            changed = true;
                        }
                    }
                    index++;
                }
            }
        }
        // The Boolean is true if any record was changed during the pass, including a pass cut
        // short by cancellation.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Only an uncancelled run that changed something redraws the list, through
     * notifyDataSetChanged on whatever adapter is current; a null adapter is skipped.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
