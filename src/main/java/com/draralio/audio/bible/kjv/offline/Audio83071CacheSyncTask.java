/*
 * Background pass that reconciles each playlist item's cache entry with the network and playback
 * state, and returns true when it changed any entry so the list is redrawn on the UI thread.
 * Completed entries are reset when the network check fails or the activity reports the file not
 * cached. Queued entries start downloading when downloads are allowed. When the playback service
 * holds this same playlist, its current item gets STREAMING, PLAYING or PAUSED, and other items
 * left in PLAYING or STREAMING become STOPPED. The activity field must be set before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83071CacheSyncTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; doInBackground reads it at once, so it must be
     * set first.
     */
    Audio83071     activity;

    Audio83071CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground( Object params[] ) {
        boolean flag;
        if ( activity.playlist != null && activity.audioCacheService != null ) {
            boolean flag1 = NetworkUtils.isAvailable(activity);
            boolean flag2 = NetworkUtils.isDownloadAllowed(activity);
            // flag3 records whether any setCompleted or setStatus call was made, and it becomes
            // the task's result.
            boolean flag3 = false;
            if ( activity.audioService != null ) {
                boolean flag5;
                AudioItem audioitem;
                int j ;
                // flag5 is true when the service plays this same playlist; otherwise audioitem is
                // the empty item, so no row matches as current.
                flag5 = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
                audioitem = flag5 ? activity.audioService.getCurrentItem() : AudioItem.empty();
                j  = activity.playlist.size();
                // isCancelled is checked on each item, so a task cancelled by a restart stops
                // early instead of finishing the whole list.
                for ( int k = 0; k < j  && !isCancelled(); k++ ) {
                    AudioItem audioitem1 = activity.playlist.getItem( k );
                    if ( audioitem1 == null )
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag7 = audioitem1.isSameAs( audioitem );
                    if ( activity.audioCacheService.containsItem( s ) ) {
                        CacheItem cacheitem = activity.audioCacheService.getItem( s );
                        if ( cacheitem.isCompleted() ) {
                            // A completed entry stays completed only when the network check passes
                            // and the file is cached. Example: network down with the file cached
                            // still resets it.
                            if ( !( flag1 && activity.isCached( s ) ) ) {
                                activity.audioCacheService.setCompleted( s, false );
                                flag3 = true;
                            }
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued entries start downloading only when downloads are allowed, the
                        // item is downloadable and it is not yet cached.
                        if ( flag2 && cachestate == CacheState.QUEUED ) {
                            if ( audioitem1.isDownloadable() && !activity.audioCacheService.isCached( audioitem1.getUri() ) )
                                activity.audioCacheService.download( audioitem1.getUri(), false, false );
                        } else
                        if ( cachestate == CacheState.PLAYING  || cachestate == CacheState.STREAMING ) {
                            if ( !( flag5 && flag7 ) ) {
                                activity.audioCacheService.setStatus( s, CacheState.STOPPED );
                                flag3 = true;
                            }
                        }
                    }
                    // Only the service's current item, in this same playlist, gets its live state
                    // written below.
                    if ( !flag5 || !flag7 )
                        continue;
                    // A paused service writes PAUSED; a stopped one leaves the status as it is.
                    if ( activity.audioService.isPlaying() ) {
                        if ( activity.audioService.isStreaming() ) {
                            activity.audioCacheService.setStatus( s, CacheState.STREAMING );
                            flag3 = true;
                        } else {
                            activity.audioCacheService.setStatus( s, CacheState.PLAYING );
                            flag3 = true;
                        }
                    } else
                    if ( activity.audioService.isPaused() ) {
                        activity.audioCacheService.setStatus( s, CacheState.PAUSED );
                        flag3 = true;
                    }
                }
            } else {
                // Without a playback service, only the completion check runs.
                int i = activity.playlist.size();
                for ( int l = 0; l < i && !isCancelled(); l++ ) {
                    AudioItem audioitem2 = activity.playlist.getItem( l );
                    if ( audioitem2 == null )
                        continue;
                    String s1 = audioitem2.getUri();
                    if ( activity.audioCacheService.containsItem( s1 ) && activity.audioCacheService.getItem( s1 ).isCompleted() ) {
                        if ( !( flag1 && activity.isCached( s1 ) ) ) {
                            activity.audioCacheService.setCompleted( s1, false );
                            flag3 = true;
                        }
                    }
                }

            }
            flag = flag3;
        } else {
            flag = false;
        }
        // onPostExecute unboxes this value; false also covers a missing playlist or cache service.
        return new Boolean( flag );
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute( Object result ) {
        Boolean changed = ( Boolean ) result;
        // A cancelled task, or one that changed nothing, leaves the list alone and saves a redraw.
        if ( !isCancelled() && changed.booleanValue() ) {
            BaseAdapter baseadapter = ( BaseAdapter ) activity.getListAdapter();
            if ( baseadapter != null )
                baseadapter.notifyDataSetChanged();
        }
    }

}
