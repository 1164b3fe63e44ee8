/*
 * Routes the loader's completion broadcasts back into the owning AudioCacheService. A LOADED,
 * CANCELLED or ERROR broadcast counts only when its file name equals the service's
 * loadingFileName. On LOADED, the parcelled map becomes the service's cache. Every counted outcome
 * clears the loading flag and name, so a later loadCache for the same file is no longer treated as
 * a duplicate.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(
			final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			// The match against loadingFileName drops results for loads this service did not
			// start, as well as stale results for a file it has since moved away from.
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.loadedFileName = fileName;
				// The cache is swapped and given its listener before broadcastLoaded runs, so a
				// receiver that reacts by querying the service already sees the new map.
				service.cache = (AudioCacheMap) intent
						.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				if (fileName.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				service.cache.setListener(new LoaderCacheListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}

	}
}
