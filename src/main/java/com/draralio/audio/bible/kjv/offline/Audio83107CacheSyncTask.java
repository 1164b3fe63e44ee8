package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state off the UI thread; returns whether
 * any entry changed.
 */
final class Audio83107CacheSyncTask extends AsyncTask {
    Audio83107 activity;

    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean flag = false;
        boolean flag1;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService cacheservice = activity.cacheService;
            }
            flag1 = false;
        } else {
            boolean flag2 = NetworkUtils.isAvailable(activity);
            boolean flag3 = NetworkUtils.isDownloadAllowed(activity);
            if (activity.service != null) {
                // flag4 is true when the service plays this same playlist; otherwise an empty item
                // is compared and no entry gets a live state.
                boolean flag4 = activity.playlist.isSamePlaylist(activity.service
                        .getPlaylist());
                AudioItem audioitem;
                if (flag4)
                    audioitem = activity.service.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = activity.playlist.size();
                int j = 0;
                // Cancellation is checked per item; changes already made stay in place and are
                // still reported.
                while (j < i && !isCancelled()) {
                    AudioItem audioitem1 = activity.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag5 = audioitem1.isSameAs(audioitem);
                        if (activity.cacheService.containsItem(s)) {
                            CacheItem cacheitem = activity.cacheService.getItem(s);
                            // Marks are cleared unless online and pinned. For example, a marked,
                            // pinned entry is unmarked while offline.
                            if (cacheitem.isCompleted() && !(flag2 && Audio83107.isPinned(activity, s))) {
                                activity.cacheService.setCompleted(s, false);
                                flag = true;
                            }
                            com.draralio.audio.bible.kjv.offline.CacheState cachestate = cacheitem.getState();
                            // With downloads allowed, queued downloadable items are passed to
                            // download, which does not count as a change.
                            if (flag3 && cachestate == com.draralio.audio.bible.kjv.offline.CacheState.QUEUED) {
                                if (audioitem1.isDownloadable())
                                    activity.cacheService.download(audioitem1.getUri(), false, false);
                            } else if ((cachestate == com.draralio.audio.bible.kjv.offline.CacheState.PLAYING || cachestate == com.draralio.audio.bible.kjv.offline.CacheState.STREAMING) && (!flag4 || !flag5)) {
                                activity.cacheService.setStatus(s, com.draralio.audio.bible.kjv.offline.CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item mirrors the service: PLAYING, STREAMING or PAUSED, even
                        // without a cache entry.
                        if (flag4 && flag5)
                            if (activity.service.isPlaying()) {
                                if (!activity.service.isStreaming()) {
                                    activity.cacheService.setStatus(s, com.draralio.audio.bible.kjv.offline.CacheState.PLAYING);
                                    flag = true;
                                } else {
                                    activity.cacheService.setStatus(s, com.draralio.audio.bible.kjv.offline.CacheState.STREAMING);
                                    flag = true;
                                }
                            } else if (activity.service.isPaused()) {
                                activity.cacheService.setStatus(s, com.draralio.audio.bible.kjv.offline.CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    j++;
                }
                flag1 = flag;
            } else {
                // With no playback service, only the marks are reconciled.
                int k = activity.playlist.size();
                int l = 0;
                while (l < k && !isCancelled()) {
                    AudioItem audioitem2 = activity.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        if (activity.cacheService.containsItem(s1) && activity.cacheService.getItem(s1).isCompleted() && !(flag2 && Audio83107.isPinned(activity, s1))) {
                            activity.cacheService.setCompleted(s1, false);
                            flag = true;
                        }
                    }
                    l++;
                }
                flag1 = flag;
            }
        }
        return new Boolean(flag1);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // onPostExecute runs on the UI thread; after cancellation or with no change, the list is
        // not redrawn.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) activity
                    .getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
