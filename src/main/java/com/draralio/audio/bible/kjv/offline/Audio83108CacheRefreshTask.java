/*
 * Background task that brings the cache service's per-track marks in line with what the playback
 * service is doing, for each item of the activity's playlist, and stops early once cancelled. With
 * a playback service it clears stale completed marks, starts queued downloads, stops marks on
 * tracks that are no longer current and gives the current track a STREAMING, PLAYING or PAUSED
 * status. Without one it only clears completed marks. The Boolean result tells onPostExecute
 * whether to redraw the list. The audio field must be set before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83108CacheRefreshTask extends AsyncTask
{
  Audio83108 audio;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;

    // With no playlist or no cache service there is nothing to compare, so the result is false and
    // the list is not redrawn.
    if ((this.audio.playlist != null) && (this.audio.cacheService != null))
    {
      boolean connected = NetworkUtils.isAvailable(this.audio);
      boolean downloadAllowed = NetworkUtils.isDownloadAllowed(this.audio);

      if (this.audio.audioService != null)
      {
        // When the activity's playlist is not the one the service holds, a placeholder item
        // replaces the service's current item, so no track of this list is treated as current.
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem currentItem;
        if (samePlaylist)
          currentItem = this.audio.audioService.getCurrentItem();
        else
          currentItem = AudioItem.empty();

        int count = this.audio.playlist.size();
        changed = false;

        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem = this.audio.playlist.getItem(i);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUri();
            boolean isCurrent = localAudioItem.isSameAs(currentItem);
            if (this.audio.cacheService.containsItem(str))
            {
              CacheItem localCacheItem = this.audio.cacheService.getItem(str);

              // A completed mark survives only while the network is available and the track is in
              // use. For example, with connected false the mark is cleared even for a track in
              // use.
              if ((localCacheItem.isCompleted()) && (!(connected && this.audio.isTrackInUse(str))))
              {
                this.audio.cacheService.setCompleted(str, false);
                changed = true;
              }

              CacheState localCacheState = localCacheItem.getState();
              // The else-if means the stop step only runs when this item was not a queued item
              // while downloads are allowed.
              if ((downloadAllowed) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem.isDownloadable()))
                  this.audio.cacheService.download(localAudioItem.getUri(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.audio.cacheService.setStatus(str, CacheState.STOPPED);
                changed = true;
              }
            }

            // This runs whether or not the cache already holds the URI. While the current track is
            // playing or paused, changed ends up true on every run, so the list is redrawn each
            // time.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.cacheService.setStatus(str, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.cacheService.setStatus(str, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.cacheService.setStatus(str, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = this.audio.playlist.size();
        changed = false;

        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem = this.audio.playlist.getItem(i);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUri();
            if ((this.audio.cacheService.containsItem(str)) && (this.audio.cacheService.getItem(str).isCompleted()) && (!(connected && this.audio.isTrackInUse(str))))
            {
              this.audio.cacheService.setCompleted(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }

    // The result is read back as a Boolean in onPostExecute.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    BaseAdapter localBaseAdapter;
    // A cancelled task, or one that changed nothing, leaves the list as it is.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
