package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs cache locks and states with the playlist and audio service, returning
 * whether any entry changed.
 */
final class CacheRefreshTask112 extends AsyncTask<Object, Void, Object>
{
	Audio83112 activity;
	
	protected final void onCancelled()
	{
		
	}
	
	/**
	 * Only a finished, uncancelled run that changed something refreshes the list; o is never null
	 * because doInBackground always returns a Boolean.
	 */
	protected final void onPostExecute(Object o)
	{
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
		
		// Without a playlist or cache service, nothing is touched and false is returned.
		if (activity.playlist != null && activity.cacheService != null)
		{
			boolean hasNet = NetworkState.isConnected();
			boolean canStream = NetworkState.canStream();
			
			if (activity.audioService != null)
			{
				boolean serviceHasPlaylist = activity.playlist.sameAs(activity.audioService.getPlaylist());
				AudioItem currentItem;
				
				if (serviceHasPlaylist)
				{
					currentItem = activity.audioService.getCurrentItem();
				}
				else
				{
					// Placeholder used when the service holds another playlist; isCurrent is only
					// acted on together with serviceHasPlaylist.
					currentItem = AudioItem.empty();
				}
				
				int count = activity.playlist.size();
				
				for (int i = 0; i < count; i++)
				{
					// Checked per item, so a cancelled run can stop with only part of the playlist
					// processed.
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.get(i);
					
					if (item != null)
					{
						String id = item.getId();
						boolean isCurrent = item.isSame(currentItem);
						
						if (activity.cacheService.contains(id))
						{   // has item in cache
							CacheItem ci = activity.cacheService.get(id);
							
							// A lock is released when offline, or when the item is no longer in
							// use.
							if (ci.isLocked())
							{
								if (!hasNet || !activity.isItemInUse(id))
								{   // no longer in use, release it
									activity.cacheService.setLocked(id, false);
									updated = true;
								}
							}
							
							CacheState state = ci.getState();
							
							// When streaming is possible and the item is QUEUED, a non-local file
							// is purged; otherwise stale PLAYING or STREAMING states become
							// STOPPED.
							if (!canStream || state != CacheState.QUEUED)
							{
								// Stale means the service has another playlist, or this is not its
								// current item.
								if ((state == CacheState.PLAYING
										|| state == CacheState.STREAMING)
										&& (!serviceHasPlaylist || !isCurrent))
								{
									/* This item is no longer playing, so flag it as stopped. */
									activity.cacheService.setState(id, CacheState.STOPPED);
									updated = true;
								}
							}
							else
							{
								if (item.hasFileName())
								{
									if (!item.getUrl().isLocal())
									{
										activity.cacheService.purge(item.getId(), false, false);
									}
								}
							}
						}
						
						// Runs whether or not the item is in the cache, so the current item's
						// state is set even without an entry.
						if (serviceHasPlaylist && isCurrent)
						{   // current item in audio service
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{   // record in cache this item is being streamed
									activity.cacheService.setState(id, CacheState.STREAMING);
									updated = true;
								}
								else
								{   // record in cache this item is being played
									activity.cacheService.setState(id, CacheState.PLAYING);
									updated = true;
								}
							}
							else
							{
								// A service that is neither playing nor paused leaves the state
								// unchanged.
								if (activity.audioService.isPaused())
								{
									activity.cacheService.setState(id, CacheState.PAUSED);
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
				
				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.get(i);
									
					if (item != null)
					{
						String id = item.getId();
						
						if (activity.cacheService.contains(id))
						{
							CacheItem ci = activity.cacheService.get(id);
						
							if (ci.isLocked())
							{
								if (!hasNet || !activity.isItemInUse(id))
								{
									activity.cacheService.setLocked(id, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		
		// Always a non-null Boolean, which onPostExecute unboxes without a check.
		return new Boolean(updated);
	}
}
