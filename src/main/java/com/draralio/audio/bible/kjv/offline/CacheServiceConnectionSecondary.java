/*
 * Connects the activity to its cache service: on connect it stores the service, marks it
 * available, selects this activity's cache file and redraws; on disconnect it clears both fields
 * and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionSecondary implements ServiceConnection
	{
	private final Audio83086 audio;

	CacheServiceConnectionSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	public final void onServiceConnected(final ComponentName name, final IBinder service)
		{
		// This cast throws ClassCastException if the binder is not a ServiceBinder.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.hasAudioService = true;
		audio.cacheService.switchCache("Audio83086_cache.dat");
		audio.refreshViews();
		}

	public final void onServiceDisconnected(final ComponentName name)
		{
		audio.hasAudioService = false;
		audio.cacheService = null;
		audio.refreshViews();
		}
	}
