/*
 * Routes the saver's completion broadcasts back into the owning AudioCacheService and finishes the
 * second half of switchCache. A SAVED, CANCELLED or ERROR broadcast counts only when its file name
 * equals savingFileName. Each outcome is rebroadcast, and the saving state is cleared. Then any
 * pendingFileName is loaded, so a switch goes ahead even when the save failed or was cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends
		BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(
			final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			// Resetting savingFileName first matters: startSave skips a file name equal to
			// savingFileName, so without the reset that file could never be saved again.
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null
						&& service.pendingFileName.length() > 0) {
					// loadCache already clears pendingFileName when it starts that load. The
					// assignment below also clears it when loadCache returned early, for example
					// because the same file is already loading.
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null
						&& service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null
						&& service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}

	}
}
