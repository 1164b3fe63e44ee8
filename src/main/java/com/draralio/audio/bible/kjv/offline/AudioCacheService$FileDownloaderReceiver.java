/*
 * Turns FileDownloader progress broadcasts into cache state changes and service broadcasts. Each
 * branch acts only for a non-empty URI that the current cache already holds, so downloads for
 * unknown or removed items are ignored. DOWNLOADING and DOWNLOADED update the item and rebroadcast
 * its target path. CANCELLED only records the state. ERROR records the state and rebroadcasts
 * either the downloader's message or a generic error.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(
			final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// This first test stands apart from the chain below. The action strings differ, so at most
		// one branch runs for a given intent.
		if ("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String uri = intent
					.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0
					&& service.cache.containsItem(uri)) {
				final String filePath = intent
						.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				service.cache.setStatus(uri, CacheState.DOWNLOADING);
				service.broadcastDownloading(uri, filePath);
			}
		}
		if ("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String uri = intent
					.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0
					&& service.cache.containsItem(uri)) {
				final String filePath = intent
						.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The item is marked completed before its status becomes DOWNLOADED. The autoplay
				// flag the downloader echoes back is passed on, so a listener can start playback
				// of the new file.
				service.cache.setCompleted(uri, true);
				service.cache.setStatus(uri, CacheState.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra(
						AudioCacheService.EXTRA_AUTOPLAY, false);
				service.broadcastDownloaded(uri, filePath, autoplay);
			}
		} else if ("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent
					.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0
					&& service.cache.containsItem(uri)) {
				// No service broadcast is sent here; the state change is the only effect of a
				// cancelled download.
				service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		} else if ("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent
					.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0
					&& service.cache.containsItem(uri)) {
				service.cache.setStatus(uri, CacheState.ERROR);
				final String errorMessage = intent
						.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				// If the error message extra is missing or empty, broadcastError is used, which
				// sends an empty EXTRA_FILE instead of the URI.
				if (errorMessage != null && errorMessage.length() > 0) {
					service.broadcastErrorMessage(uri, errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}

}
