package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache index of the AUDIO_CACHE extra to the app's file named by FILENAME, then
 * broadcasts AudioCacheSaver.broadcast.SAVED, or ERROR when it cannot be written, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		final AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		String result = "ERROR";
		try {
			final DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try {
				cache.write(out);
			} finally {
				out.close();
			}
			result = "SAVED";
		} catch (final IOException e) {
			e.printStackTrace();
		}
		final Intent broadcastIntent = new Intent(
				"com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast." + result);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcastIntent);
	}
}
