package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI into the file TO_PATH with an HTTP GET, one start request at a time, and
 * reports through FileDownloader.broadcast.DOWNLOADING / DOWNLOADED / CANCELLED / ERROR with
 * FROM_URI, TO_PATH, AUTOPLAY and ERROR_MESSAGE. ACTION_CANCEL is acted on in onStartCommand on
 * the main thread, so it reaches the download under way on the worker thread.
 */
public class FileDownloader extends IntentService {
	public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.";

	private volatile String fromUri;
	private volatile DownloadProgress progress;
	private String toPath;
	private boolean autoplay;
	private long reportedStep;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			final DownloadProgress current = this.progress;
			if (current != null && this.fromUri.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
				current.cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		this.fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		this.toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		this.autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		final File file = new File(this.toPath);
		// Without OVERWRITE a file already there is kept. The body goes to a ".part" file first, so
		// only a whole download ever stands at TO_PATH.
		if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && file.exists()) {
			broadcast("DOWNLOADED", null);
			return;
		}
		final File part = new File(this.toPath + ".part");
		String errorMessage = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(this.fromUri).openConnection();
			final String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			final int responseCode = connection.getResponseCode();
			final String contentType = connection.getContentType();
			final ArrayList<String> unacceptable = intent
					.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (responseCode != HttpURLConnection.HTTP_OK) {
				errorMessage = "HTTP " + responseCode;
			} else if (contentType != null && unacceptable != null && unacceptable
					.contains(contentType.split(";")[0].trim().toLowerCase(Locale.US))) {
				errorMessage = "Unacceptable MIME type " + contentType;
			} else {
				final DownloadProgress current = new DownloadProgress(this, this.fromUri);
				this.reportedStep = -1;
				this.progress = current;
				final long expected = connection.getContentLength();
				final InputStream in = connection.getInputStream();
				final OutputStream out = new FileOutputStream(part);
				try {
					final byte[] buffer = new byte[8192];
					int count;
					// checkProgress reports and tells of a cancel before each read.
					while (!current.checkProgress(expected) && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						current.addBytes(count);
					}
				} finally {
					out.close();
					in.close();
				}
				if (current.cancelled) {
					part.delete();
					broadcast("CANCELLED", null);
				} else if (part.renameTo(file)) {
					broadcast("DOWNLOADED", null);
				} else {
					errorMessage = "Cannot write " + this.toPath;
				}
			}
		} catch (final IOException e) {
			errorMessage = e.toString();
		} finally {
			this.progress = null;
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (errorMessage != null) {
			part.delete();
			broadcast("ERROR", errorMessage);
		}
	}

	/**
	 * Called by DownloadProgress before each read: DOWNLOADING goes out at the start and then at
	 * each whole percent, or each 64 KB when the length is unknown.
	 */
	final void reportProgress(final String url, final long expected, final long downloaded) {
		final long step = expected > 0 ? downloaded * 100 / expected : downloaded >> 16;
		if (step != this.reportedStep) {
			this.reportedStep = step;
			broadcast("DOWNLOADING", null);
		}
	}

	private void broadcast(final String status, final String errorMessage) {
		final Intent broadcastIntent = new Intent(BROADCAST + status);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, this.fromUri);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, this.toPath);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, this.autoplay);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(broadcastIntent);
	}
}
