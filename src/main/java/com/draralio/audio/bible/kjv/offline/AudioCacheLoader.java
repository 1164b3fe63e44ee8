package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache index from the app's file named by FILENAME and broadcasts
 * AudioCacheLoader.broadcast.LOADED with FILENAME and AUDIO_CACHE, or ERROR with FILENAME when the
 * file cannot be read.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = null;
		try {
			final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				cache = AudioCacheMap.read(in);
			} finally {
				in.close();
			}
		} catch (final FileNotFoundException e) {
			// A file never saved is an empty index, so a first switch gives a file to save to.
			cache = new AudioCacheMap(this);
		} catch (final IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		final Intent broadcastIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast."
				+ (cache != null ? "LOADED" : "ERROR"));
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
		sendBroadcast(broadcastIntent);
	}
}
