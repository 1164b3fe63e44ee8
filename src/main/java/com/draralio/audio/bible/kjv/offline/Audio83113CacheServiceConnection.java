/*
 * Tracks the binding to the audio cache service. On connect, it stores the service, switches it to
 * this activity's own cache file and refreshes the views. On disconnect, it drops the reference
 * and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83113CacheServiceConnection implements ServiceConnection
{
	final Audio83113 activity;
	
	Audio83113CacheServiceConnection(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		activity.audioCacheService.switchCache("Audio83113_cache.dat");
		activity.refreshViews();
	}

	public void onServiceDisconnected(ComponentName name)
	{
		
		activity.cacheBound = false;
		activity.audioCacheService = null;
		activity.refreshViews();
	}
}
