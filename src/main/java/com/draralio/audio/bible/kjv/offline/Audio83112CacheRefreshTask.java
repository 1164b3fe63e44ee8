/*
 * Brings the cache service's per-item records into line with the playlist and the playback state,
 * off the UI thread, then redraws the list if anything changed. doInBackground walks every
 * playlist item in order. It unmarks completed entries when there is no network or no cached file,
 * and downloads queued, downloadable, non-asset entries when downloads are allowed. It then sets
 * the current item's state from the audio service. Without an audio service, only the
 * completed-entry check runs. No constructor sets activity, so it must be assigned before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83112CacheRefreshTask extends AsyncTask<Object, Void, Object>
{
	Audio83112 activity;
	
	protected final void onCancelled()
	{
		
	}
	
	protected final void onPostExecute(Object o)
	{
		// doInBackground always returns a Boolean, so this cast holds. This method runs on the UI
		// thread, where the adapter may be touched.
		Boolean updated = (Boolean) o;
		
		if (!isCancelled() && updated)
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	protected final Object doInBackground(Object[] args)
	{
		boolean updated = false;
		
		if (activity.playlist != null && activity.cacheService != null)
		{
			boolean hasNet = NetworkUtils.isAvailable(activity);
			boolean canStream = NetworkUtils.isDownloadAllowed(activity);
			
			if (activity.audioService != null)
			{
				// isCurrent is only used together with serviceHasPlaylist, so the empty
				// placeholder below can never mark an item as current.
				boolean serviceHasPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem;
				
				if (serviceHasPlaylist)
				{
					currentItem = activity.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				
				int count = activity.playlist.size();
				
				for (int i = 0; i < count; i++)
				{
					// Checked before each item so a cancelled task stops between items;
					// onPostExecute then skips the redraw.
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null)
					{
						String id = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						
						if (activity.cacheService.containsItem(id))
						{   // has item in cache
							CacheItem ci = activity.cacheService.getItem(id);
							
							if (ci.isCompleted())
							{
								// Example: with the network up and the file present, the mark
								// stays. With the network up but no file, it is cleared. With no
								// network, every completed mark is cleared.
								if (!hasNet || !activity.isCachedFile(id))
								{   // no longer in use, release it
									activity.cacheService.setCompleted(id, false);
									updated = true;
								}
							}
							
							CacheState state = ci.getState();
							
							// When streaming is possible and the item is QUEUED, a non-local file
							// is downloaded; otherwise stale PLAYING or STREAMING states become
							// STOPPED.
							if (!canStream || state != CacheState.QUEUED)
							{
								if ((state == CacheState.PLAYING
										|| state == CacheState.STREAMING)
										&& (!serviceHasPlaylist || !isCurrent))
								{
									/* This item is no longer playing, so flag it as stopped. */
									activity.cacheService.setStatus(id, CacheState.STOPPED);
									updated = true;
								}
							}
							else
							{
								if (item.isDownloadable())
								{
									if (!item.isAsset())
									{
										activity.cacheService.download(item.getUri(), false, false);
									}
								}
							}
						}
						
						// This runs for the current item even when the cache has no record of it.
						// A service that is neither playing nor paused leaves the state unchanged.
						if (serviceHasPlaylist && isCurrent)
						{   // current item in audio service
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{   // record in cache this item is being streamed
									activity.cacheService.setStatus(id, CacheState.STREAMING);
									updated = true;
								}
								else
								{   // record in cache this item is being played
									activity.cacheService.setStatus(id, CacheState.PLAYING);
									updated = true;
								}
							}
							else
							{
								if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(id, CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// no audio service, only release cache items no longer in use
				int count = activity.playlist.size();
				
				// Uses the same release rule as the branch above. No state is set and nothing is
				// downloaded here.
				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
									
					if (item != null)
					{
						String id = item.getUri();
						
						if (activity.cacheService.containsItem(id))
						{
							CacheItem ci = activity.cacheService.getItem(id);
						
							if (ci.isCompleted())
							{
								if (!hasNet || !activity.isCachedFile(id))
								{
									activity.cacheService.setCompleted(id, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		
		// Boxed because the result type is Object; onPostExecute casts it back.
		return new Boolean(updated);
	}
}
