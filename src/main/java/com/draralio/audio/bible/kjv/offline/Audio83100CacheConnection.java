/*
 * Stores the bound cache service on the activity, marks it ready, selects this activity's cache
 * file and refreshes the views; disconnecting clears both fields and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83100CacheConnection implements ServiceConnection {
	final Audio83100 audio;
	
	Audio83100CacheConnection(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder binder)
	{
		// The casts throw ClassCastException unless the binder is a ServiceBinder serving an
		// AudioCacheService.
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.serviceReady = true;
		
		// Set the current cache filename
		audio.audioCacheService.switchCache("Audio83100_cache.dat");
		audio.refreshViews();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName classname)
	{
		audio.serviceReady = false;
		audio.audioCacheService = null;
		audio.refreshViews();
	}
}
