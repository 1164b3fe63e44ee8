/*
 * Keeps the audio download cache for the app. It answers PlaylistTask queries by forwarding them
 * to an AudioCacheMap, and it hands saving, loading and downloading to the services
 * AudioCacheSaver, AudioCacheLoader and FileDownloader through intents. Three receivers,
 * registered in onCreate and removed in onDestroy, take those services' result broadcasts. They
 * share this class's package-private fields: the loading and saving flags and file names,
 * pendingFileName and cache. switchCache relies on call order: it saves the current file first,
 * and the saver receiver loads the pending file only after that save ends. Results reach clients
 * as AudioCache.broadcast intents with CATEGORY_DEFAULT.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistTask {
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * The file whose map was last loaded successfully; the loader receiver sets it. An empty value
	 * makes switchCache load at once instead of saving first. onDestroy saves the map back to this
	 * file.
	 */
	String loadedFileName = "";
	/**
	 * Set by loadCache and cleared by the loader receiver. It blocks a second request for the same
	 * file and is the key that loader broadcasts must match. It is null until onCreate sets it to
	 * "".
	 */
	String loadingFileName;
	boolean loading;
	/**
	 * Mirrors loadingFileName for saves: set by startSave, matched and cleared by the saver
	 * receiver.
	 */
	String savingFileName;
	boolean saving;
	/**
	 * A file waiting to be loaded once the running save finishes. switchCache sets it, and the
	 * saver receiver consumes it.
	 */
	String pendingFileName = "";
	
	/**
	 * Starts as the shared EMPTY map. onCreate replaces it with a new map, a LOADED broadcast
	 * replaces it again, and onDestroy sets it to null, which is why every forwarding method below
	 * checks for null.
	 */
	PlaylistTask cache = AudioCacheMap.EMPTY;
	/**
	 * Only stored by setListener. The cache receives its own listener objects in onCreate and on
	 * load.
	 */
	CacheListener listener;
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new ServiceBinder that wraps this instance.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// The EMPTY map is never reused as a working cache. It is swapped for a map bound to this
		// service, while a map that is already set up is kept.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap(this);
		}
		this.cache.setListener(new CacheChangeListener(this));
		// Each receiver is registered only while its field is null, and onDestroy clears the field
		// after unregistering, so no receiver is registered twice.
		if (this.downloaderReceiver == null) {
			final IntentFilter broadcastFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.DOWNLOADED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.DOWNLOADING");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.CANCELLED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.FileDownloader.broadcast.ERROR");
			// An intent that carries CATEGORY_DEFAULT matches a filter only if the filter lists
			// that category too.
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				this.registerAppReceiver(this.downloaderReceiver, broadcastFilter);
			}
		}
		if (this.saverReceiver == null) {
			final IntentFilter broadcastFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.SAVED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.CANCELLED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.AudioCacheSaver.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				this.registerAppReceiver(this.saverReceiver, broadcastFilter);
				// The saving state is reset together with registering the receiver that later
				// clears it.
				this.saving = false;
				this.savingFileName = "";
			}
		}
		if (this.loaderReceiver == null) {
			final IntentFilter broadcastFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.LOADED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.CANCELLED");
			broadcastFilter.addAction("com.draralio.audio.bible.kjv.offline.AudioCacheLoader.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				this.registerAppReceiver(this.loaderReceiver, broadcastFilter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(final BroadcastReceiver receiver,
			final IntentFilter filter) {
		// The overload that takes a flag exists from TIRAMISU on. RECEIVER_NOT_EXPORTED stops
		// broadcasts sent by other apps from reaching these receivers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		final String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			// Starting the service is all that is needed here.
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				// Save and load share this default file name when the extra is missing or empty.
				fileName = "com.draralio.audio.bible.kjv.offline_cache.dat";
			}
			this.startSave(fileName);
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.draralio.audio.bible.kjv.offline_cache.dat";
			}
			this.loadCache(fileName);
		} else if (action.equals(ACTION_SET_ITEM)) {
			// Not handled.
		} else if (action.equals(ACTION_DOWNLOAD)) {
			final String uri = intent.getStringExtra(EXTRA_FROM_URI);
			final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE,
					false);
			final boolean autoplay = intent.getBooleanExtra(
					EXTRA_AUTOPLAY, false);
			// The result of download is not reported here; clients learn the outcome from the
			// broadcasts.
			this.download(uri, overwrite, autoplay);
		} else if (action.equals(ACTION_DELETE)) {
			final String uri = intent.getStringExtra(EXTRA_FROM_URI);
			this.deleteItem(uri);
		}
		// With START_NOT_STICKY, the system does not restart the service after killing it unless
		// start intents are still pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	/**
	 * Starts AudioCacheSaver with the current map parcelled in the intent. The call does nothing
	 * for an empty name, a null cache, or a file that is already being saved. The cast requires
	 * the cache to be an AudioCacheMap. The saving state is set before the service starts, so the
	 * SAVED broadcast can match savingFileName.
	 */
	private void startSave(final String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (this.cache != null) {
				if (!fileName.equals(this.savingFileName)) {
					final Intent saverIntent = new Intent(this,
							AudioCacheSaver.class);
					saverIntent.putExtra(
							EXTRA_AUDIO_CACHE,
							(AudioCacheMap) this.cache);
					saverIntent.putExtra(EXTRA_FILENAME,
							fileName);
					this.saving = true;
					this.savingFileName = fileName;
					this.startService(saverIntent);
				}
			}
		}

	}

	/**
	 * Actions that onStartCommand accepts.
	 */
	public static final String ACTION_START = "com.draralio.audio.bible.kjv.offline.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "com.draralio.audio.bible.kjv.offline.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.draralio.audio.bible.kjv.offline.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "com.draralio.audio.bible.kjv.offline.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE";

	/**
	 * Actions this service broadcasts to its clients.
	 */
	public static final String ACTION_FILE_SAVED = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.SAVED";
	public static final String ACTION_FILE_LOADED = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.LOADED";
	public static final String ACTION_FILE_CANCELLED = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.CANCELLED";
	public static final String ACTION_FILE_DOWNLOADED = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.DOWNLOADED";
	public static final String ACTION_FILE_DOWNLOADING = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.DOWNLOADING";
	public static final String ACTION_FILE_ALREADY_IN_CACHE = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String ACTION_FILE_DELETED = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.DELETED";
	public static final String ACTION_FILE_ERROR = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.ERROR";
	public static final String ACTION_STATUS_CHANGE = "com.draralio.audio.bible.kjv.offline.AudioCache.broadcast.STATUS_CHANGE";

	/**
	 * Intent extra keys shared with the helper services and the receivers.
	 */
	public static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.extra.FILENAME";
	public static final String EXTRA_FILE = "com.draralio.audio.bible.kjv.offline.extra.FILE";
	public static final String EXTRA_AUDIO_CACHE = "com.draralio.audio.bible.kjv.offline.extra.AUDIO_CACHE";
	public static final String EXTRA_FROM_URI = "com.draralio.audio.bible.kjv.offline.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.draralio.audio.bible.kjv.offline.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.draralio.audio.bible.kjv.offline.extra.ACCEPT_HEADER";
	public static final String EXTRA_OVERWRITE = "com.draralio.audio.bible.kjv.offline.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE = "com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.draralio.audio.bible.kjv.offline.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * Every PlaylistTask query forwards to the cache. When the cache is null, after onDestroy, it
	 * returns "", false, NONE or an empty item instead.
	 */
	@Override
	public String getFilePath(final String uri) {
		return this.cache != null ? this.cache.getFilePath(uri) : "";
	}

	@Override
	public String getFileName(final String uri) {
		return this.cache != null ? this.cache.getFileName(uri) : "";
	}

	@Override
	public CacheState getStatus(final String uri) {
		return this.cache != null ? this.cache.getStatus(uri)
				: CacheState.NONE;
	}

	@Override
	public boolean isCached(final String uri) {
		return this.cache != null ? this.cache.isCached(uri) : false;
	}

	@Override
	public boolean containsItem(final String uri) {
		return this.cache != null ? this.cache.containsItem(uri) : false;
	}

	@Override
	public String generateFilePath(final String uri) {
		return this.cache != null ? this.cache.generateFilePath(uri) : "";
	}

	/**
	 * The listener is only stored here; it is not passed on to the cache.
	 */
	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
		
	}

	/**
	 * Setters forward to the cache and do nothing when it is null.
	 */
	@Override
	public void setStatus(String uri, CacheState status) {
		if (this.cache != null) {
			this.cache.setStatus(uri, status);
		}
		
	}

	@Override
	public void setFilePath(String uri, String filePath) {
		if (this.cache != null) {
			this.cache.setFilePath(uri, filePath);
		}
		
	}

	@Override
	public void setCompleted(String uri, boolean completed) {
		if (this.cache != null) {
			this.cache.setCompleted(uri, completed);
		}
		
	}

	@Override
	public void setProgress(String uri, int progress) {
		if (this.cache != null) {
			this.cache.setProgress(uri, progress);
		}
		
	}

	@Override
	public CacheItem getItem(String uri) {
		return this.cache != null ? this.cache.getItem(uri) : CacheItem.emptyItem();
	}

	@Override
	public String getCacheDirectory() {
		return this.cache != null ? this.cache.getCacheDirectory() : "";
	}

	@Override
	public void setProgressWithStatus(String uri, int Progress,
			CacheState status) {
		if (this.cache != null) {
			this.cache.setProgressWithStatus(uri, Progress, status);
		}
		
	}

	
	/**
	 * Receivers are removed before the final save, so a completion broadcast from that save is not
	 * handled by this instance. startSave must run before cache is set to null, because it skips a
	 * null cache; it also skips when no file was ever loaded (loadedFileName is empty). The
	 * cache's listener is removed so the map keeps no reference back to this service.
	 */
	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		if (this.loaderReceiver != null) {
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		this.startSave(this.loadedFileName);

		if (this.cache != null) {
			this.cache.setListener(null);
		}
		this.cache = null;
	}

	/**
	 * Starts AudioCacheLoader for a file unless that file is already loading. The loaded map
	 * arrives later through the loader receiver, which swaps in the cache. Clearing
	 * pendingFileName here keeps the saver receiver from loading the same file a second time.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (this.cache != null) {
				if (!fileName.equals(this.loadingFileName)) {
					final Intent loaderIntent = new Intent(this,
							AudioCacheLoader.class);
					loaderIntent.putExtra(
							EXTRA_FILENAME,
							fileName);
					this.loading = true;
					this.loadingFileName = fileName;
					this.startService(loaderIntent);
					if (fileName.equals(this.pendingFileName)) {
						this.pendingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * For example, with loadedFileName "a.dat", switchCache("b.dat") sets pending to "b.dat" and
	 * saves "a.dat". When the saver reports SAVED, CANCELLED or ERROR for "a.dat", the receiver
	 * calls loadCache("b.dat"). Asking for the file that is already loaded only clears any pending
	 * switch.
	 */
	public void switchCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
				loadCache(fileName);
			} else {
				if (!fileName.equals(this.loadedFileName)) {
					this.pendingFileName = fileName;
					this.startSave(this.loadedFileName);
				} else {
					this.pendingFileName = "";
				}
			}
		}
	}

	/**
	 * Download a file from the specified URI.
	 * 
	 * @param uri
	 *            File URI to download
	 * @param overwrite
	 *            Overwrite flag
	 * @param autoplay
	 *            Autoplay flag
	 * @return Successfulness of the operation
	 */
	public boolean download(final String uri, final boolean overwrite,
			final boolean autoplay) {
		// The result is true in two cases: a cached file still exists on disk (overwrite false),
		// which works even without a network, or the download was handed to FileDownloader. It is
		// false for an empty URI, a null cache or no network.
		boolean downloadStarted = false;
		if (this.cache != null && uri != null && uri.length() > 0) {
			if (!overwrite && this.cache.isCached(uri)) {
				final String filePath = this.cache.getFilePath(uri);
				final File f = new File(filePath);
				// Only a file that exists on disk counts as cached: the item is marked READY and
				// ALREADY_IN_CACHE is sent in place of a download.
				if (f.exists()) {
					this.cache.setStatus(uri, CacheState.READY);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_FILE_ALREADY_IN_CACHE);
					broadcastIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
					broadcastIntent.putExtra(EXTRA_TO_PATH, filePath);
					broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
					this.sendBroadcast(broadcastIntent);
					return true;
				}
			}
			// A cached entry whose file is gone is downloaded again.
			if (NetworkUtils.isAvailable(this)) {
				// The item is QUEUED before FileDownloader starts; the receiver moves it on to
				// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				this.cache.setStatus(uri, CacheState.QUEUED);
				// The cache directory is created before the target path is generated and passed to
				// the downloader. The result of mkdirs is not checked.
				new File(this.cache.getCacheDirectory()).mkdirs();
				final String filePath = this.cache.generateFilePath(uri);
				this.cache.setFilePath(uri, filePath);
				final Intent fdIntent = new Intent(this,
						FileDownloader.class);
				fdIntent.putExtra(EXTRA_FROM_URI, uri);
				fdIntent.putExtra(EXTRA_TO_PATH,
						this.cache.getFilePath(uri));
				fdIntent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
				fdIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
				fdIntent.putExtra(EXTRA_OVERWRITE, overwrite);
				final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				fdIntent.putStringArrayListExtra(
						EXTRA_UNACCEPTABLE_MIME_TYPES,
						unacceptableMimeTypes);
				this.startService(fdIntent);
				downloadStarted = true;
			}
		}
		return downloadStarted;
	}

	/**
	 * A cancel request goes to FileDownloader only while the item is DOWNLOADING. An item that is
	 * still QUEUED, or in any other state, is left alone.
	 */
	public void cancelDownload(final String uri) {
		if (this.cache != null && uri != null && uri.length() > 0) {
			final CacheState status = this.cache.getStatus(uri);
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
					final Intent cancelDownloadIntent = new Intent(
							"com.draralio.audio.bible.kjv.offline.FileDownloader.action.CANCEL",
							null,
							this.getApplicationContext(),
							FileDownloader.class);
					cancelDownloadIntent
							.putExtra(EXTRA_FROM_URI, uri);
					this.startService(cancelDownloadIntent);
				}
			}
		}
	}

	/**
	 * Deletes an item from the cache.
	 * 
	 * @param uri
	 *            URI of the item to be deleted
	 * 
	 * @return true if successful or false otherwise.
	 */
	public boolean deleteItem(final String uri) {
		// The result is true whenever the item is cached and the network is available. This holds
		// even when its path is empty or the file still has to be removed. The removal itself runs
		// later in FileDeleteTask, and DeleteCallback receives the URI and path. If the file is
		// already gone, the item is just marked incomplete and READY. Without a network, nothing
		// happens and the result is false.
		boolean success = false;
		if (this.cache != null && uri != null && uri.length() > 0) {
			if (NetworkUtils.isAvailable(this)) {
				if (this.cache.isCached(uri)) {
					success = true;
					final String filePath = this.cache.getFilePath(uri);
					if (filePath != null && filePath.length() > 0) {
						final File f = new File(filePath);
						if (f.exists()) {
							final FileDeleteTask task = new FileDeleteTask(
									new DeleteCallback(AudioCacheService.this, uri,
											filePath));
							task.execute(filePath);
						} else {
							this.cache.setCompleted(uri, false);
							this.cache.setStatus(uri, CacheState.READY);
						}
					}
				}
			}
		}
		return success;
	}

	final void broadcastSaved(final String filename) {
		final Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_FILE_SAVED);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra(EXTRA_FILENAME, filename);
		this.sendBroadcast(statusIntent);
	}

	final void broadcastLoaded(final String filename) {
		final Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_FILE_LOADED);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra(EXTRA_FILENAME, filename);
		this.sendBroadcast(statusIntent);
	}

	final void broadcastCancelled(final String filename) {
		final Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_FILE_CANCELLED);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra(EXTRA_FILENAME, filename);
		this.sendBroadcast(statusIntent);
	}

	/**
	 * Processes and broadcasts an audio cache file error.
	 * 
	 * @param file
	 */
	final void broadcastFileError(final String file) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_FILE_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_FILE, file);
		this.sendBroadcast(errorIntent);
	}

	/**
	 * All three error broadcasts share ACTION_FILE_ERROR. This one carries an empty EXTRA_FILE,
	 * broadcastFileError a file value, and broadcastErrorMessage both a file value and
	 * EXTRA_ERROR_MESSAGE.
	 */
	final void broadcastError() {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_FILE_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_FILE, "");
		this.sendBroadcast(errorIntent);
	}

	final void broadcastErrorMessage(final String file, final String errorMessage) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_FILE_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		errorIntent.putExtra(EXTRA_FILE, file);
		this.sendBroadcast(errorIntent);
	}

	/**
	 * Processes and broadcasts an audio cache item download status change.
	 * 
	 * @param fromUri
	 *            File URI
	 * @param status
	 *            CacheState
	 */
	final void broadcastStatusChange(final String fromUri,
			final CacheState status) {
		final Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_STATUS_CHANGE);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as the enum constant's name, so a receiver can rebuild it with
		// CacheState.valueOf. The URI goes in EXTRA_FILE, not EXTRA_FROM_URI.
		statusIntent.putExtra(EXTRA_STATUS, status.name());
		statusIntent.putExtra(EXTRA_FILE, fromUri);
		this.sendBroadcast(statusIntent);
	}

	/**
	 * Broadcasts the deletion of a cached item.
	 * 
	 * @param fromUri
	 *            File URI
	 * @param toPath
	 *            Local path
	 */
	final void broadcastDeleted(final String fromUri, final String toPath) {
		final Intent deleteIntent = new Intent();
		deleteIntent.setAction(ACTION_FILE_DELETED);
		deleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Unlike status changes, deletion and download broadcasts carry the URI in EXTRA_FROM_URI
		// and the local path in EXTRA_TO_PATH.
		deleteIntent.putExtra(EXTRA_FROM_URI, fromUri);
		deleteIntent.putExtra(EXTRA_TO_PATH, toPath);
		this.sendBroadcast(deleteIntent);
	}

	final void broadcastDownloading(final String fromUri, final String toPath) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_FILE_DOWNLOADING);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Processes and broadcasts the completion of an item download to the
	 * connected receivers.
	 * 
	 * @param fromUri
	 * @param toPath
	 * @param autoplay
	 */
	final void broadcastDownloaded(final String fromUri, final String toPath,
			final boolean autoplay) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_FILE_DOWNLOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		// The autoplay flag comes from the original download request, passed through
		// FileDownloader and back by the receiver.
		broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		this.sendBroadcast(broadcastIntent);
	}
}
