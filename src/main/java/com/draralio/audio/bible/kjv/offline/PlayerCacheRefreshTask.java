/*
 * Brings the cache state of each playlist track into line with the network and the player in a
 * background AsyncTask, then redraws the list if anything changed. doInBackground walks the
 * playlist, clears stale completed marks, starts queued downloads and sets playing, streaming,
 * paused or stopped states, returning Boolean true when it changed any entry. onPostExecute reads
 * that result on the UI thread. The activity field is not set by the constructor and must be
 * assigned before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheRefreshTask extends AsyncTask {
    Audio83069     activity;

    PlayerCacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground( Object params[] ) {
        boolean flag;
        // With no playlist or no cache service, nothing is checked and the result is false.
        if ( activity.playlist != null && activity.audioCacheService != null ) {
            boolean flag1 = NetworkUtils.isAvailable(activity);
            boolean flag2 = NetworkUtils.isDownloadAllowed(activity);
            boolean flag3 = false;
            if ( activity.audioService != null ) {
                boolean flag5;
                AudioItem audioitem;
                int j ;
                    flag5 = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
                    // If the player holds a different playlist, an empty item is used as current,
                    // so no track here can match it.
                    audioitem = flag5 ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    j  = activity.playlist.size();
                    // The loop stops early once the task is cancelled, and null items are skipped.
                    for ( int k = 0; k < j  && !isCancelled(); k++ ) {
                      boolean flag7;
                        AudioItem audioitem1 = activity.playlist.getItem( k );
                        if ( audioitem1 == null )
                            continue;
                        String s = audioitem1.getUri();
                        flag7 = audioitem1.isSameAs( audioitem );
                        if ( activity.audioCacheService.containsItem( s ) ) {
                            CacheItem cacheitem = activity.audioCacheService.getItem( s );
                            if ( cacheitem.isCompleted() ) {
                                // A completed mark is kept only when the network is available and
                                // isTrackCached confirms the track. For example, when offline
                                // every completed entry is reset to not completed.
                                if ( !( flag1 && activity.isTrackCached( s ) ) ) {
                                    activity.audioCacheService.setCompleted( s, false );
                                    flag3 = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries download only when downloads are allowed, the item is
                            // downloadable and it is not already cached.
                            if ( flag2 && cachestate == CacheState.QUEUED ) {
                                if ( audioitem1.isDownloadable() && !activity.audioCacheService.isCached( audioitem1.getUri() ) )
                                    activity.audioCacheService.download( audioitem1.getUri(), false, false );
                            } else
                            if ( cachestate == CacheState.PLAYING  || cachestate == CacheState.STREAMING ) {
                                // A playing or streaming mark is set to stopped unless this is the
                                // player's current item in the same playlist.
                                if ( !( flag5 && flag7 ) ) {
                                    activity.audioCacheService.setStatus( s, CacheState.STOPPED );
                                    flag3 = true;
                                }
                            }
                        }
                        // Only the current item of the shared playlist takes its state from the
                        // player; if the player is neither playing nor paused, it is left as is.
                        if ( !flag5 || !flag7 )
                            continue;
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
                // Without a bound player, only the completed marks are checked.
                int i = activity.playlist.size();
                for ( int l = 0; l < i && !isCancelled(); l++ ) {
                    AudioItem audioitem2 = activity.playlist.getItem( l );
                    if ( audioitem2 == null )
                        continue;
                    String s1 = audioitem2.getUri();
                    if ( activity.audioCacheService.containsItem( s1 ) && activity.audioCacheService.getItem( s1 ).isCompleted() ) {
                        if ( !( flag1 && activity.isTrackCached( s1 ) ) ) {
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
        return new Boolean( flag );
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute( Object result ) {
        Boolean changed = ( Boolean ) result;
        // A cancelled task or an unchanged result skips the redraw.
        if ( !isCancelled() && changed.booleanValue() ) {
            BaseAdapter baseadapter = ( BaseAdapter ) activity.getListAdapter();
            if ( baseadapter != null )
                baseadapter.notifyDataSetChanged();
        }
    }

}
