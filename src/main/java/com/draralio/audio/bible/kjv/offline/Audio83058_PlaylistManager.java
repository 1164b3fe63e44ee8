/*
 * Runs LOAD, EXPAND and SAVE intents for a playlist one at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. The working playlist is kept in a static field
 * shared by all instances. LOAD fills it from storage, EXPAND replaces it with a version built
 * from four string-array resources, and SAVE writes it out, so EXPAND and SAVE need an earlier
 * LOAD or setCurrentPlaylist. Each status change is also committed to shared preferences, where
 * the static query methods read it from other components. A CANCEL intent is acted on at once on
 * the main thread in onStartCommand, which flags the running storage or expander task so the
 * worker reports cancellation instead of a result.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83058_PlaylistManager extends IntentService {
	
	/**
	 * The load or save task and the expansion task. They are volatile because onStartCommand and
	 * onDestroy cancel them on the main thread while onHandleIntent uses them on the worker
	 * thread.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;
	/**
	 * The last status passed to setStatus. broadcastError reports it, and onDestroy reads it so
	 * that a save in progress is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent in onStartCommand, and checked by LOAD and EXPAND around their work.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by every instance and by callers of getCurrentPlaylist and setCurrentPlaylist; within
	 * this class it is replaced only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	
	public Audio83058_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super(Audio83058_PlaylistManager.class.getSimpleName()); 
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	
@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// A missing max age defaults to 86,400,000 ms, that is 24 hours; zero or a
				// negative value turns off the age check in loadPlaylist.
				long maxAgeMilliseconds = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A null or empty filename skips storage entirely and is reported as
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// This is checked after loading returns, because a CANCEL can arrive on the
					// main thread while load() runs; in that case any playlist that was read is
					// dropped and not published.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sending because the broadcast carries only the
								// filename; receivers fetch the playlist through
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as NOT_FOUND or STALE, so
							// receivers can tell why nothing was loaded.
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on whatever playlist the last LOAD, EXPAND or setCurrentPlaylist left;
				// with none, ERROR_EXPANDING is reported without an id.
				Playlist compactPlaylist = currentPlaylist;
				String playlistId;
				Playlist expandedPlaylist = null;
				if (compactPlaylist != null) {
					playlistId = compactPlaylist.getId();
					// The four extras must name string-array resources; a missing extra yields id
					// 0, and getStringArray then throws Resources.NotFoundException.
					int versesOnlyResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
					int introductionsOnlyResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					int versesAndIntroductionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int introductionsAndVersesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// Saving needs the SAVE_AFTER_EXPANDING flag and a name that is not empty; a
					// null filename passes this test but savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that arrived earlier stops the work before any resources are read;
					// the later cancellation check then finds CANCELLED_EXPANDING already set and
					// skips a second broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compactPlaylist.getId());
					}
					else {
						if (compactPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// Stored in the field before build() so that onStartCommand or
								// onDestroy can cancel this expansion from the main thread.
								expander = new PlaylistExpander(compactPlaylist.getId(), compactPlaylist.getName());
								if (expander != null) {
									String[] versesOnly = res.getStringArray(versesOnlyResId);
									String[] introductionsOnly = res.getStringArray(introductionsOnlyResId);
									String[] versesAndIntroductions = res.getStringArray(versesAndIntroductionsResId);
									String[] introductionsAndVerses = res.getStringArray(introductionsAndVersesResId);
									// A null result from build() is reported below as
									// ERROR_EXPANDING.
									expandedPlaylist = expander.setDescription(compactPlaylist.getDescription())
											.setTracks(versesOnly, introductionsOnly, versesAndIntroductions, introductionsAndVerses)
											.build();
								}
							}
						}
					}
					// The expander can be cancelled from onStartCommand while build() runs. This
					// is checked first so a cancelled run is reported as cancelled rather than
					// published.
					if (cancelled || (expander != null && expander.isCancelled())) {
						// Prevents a second ERROR broadcast when the early cancel branch has
						// already set and reported CANCELLED_EXPANDING.
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast, which carries only the id, so
							// receivers read the expanded playlist from getCurrentPlaylist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						// The save runs after the expansion is broadcast, so listeners get
						// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an ERROR with
						// ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
 
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here and again inside savePlaylist; with no current playlist or no
				// filename, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
			
		}
	}

	/**
	 * Opens the file through a new PlaylistStorage and returns its playlist only when the stored
	 * timestamp is recent enough; a stale, failed, missing or cancelled open returns null and
	 * leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		// Kept in the field so that a CANCEL or onDestroy on the main thread can mark this load
		// cancelled.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The clock is read before load(), so the age is measured from when the request
				// began rather than after the open finishes.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// If open was cancelled, status stays LOADING and null is returned. A failed open
				// sets ERROR_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long previousLoadTime = storage.timestamp;
					long age = now - previousLoadTime;
					// With the default limit of 86,400,000, a current time of 200,000,000 and a
					// stored timestamp of 150,000,000, the age is 50,000,000 and the playlist is
					// FRESH; a timestamp later than now gives a negative age and counts as STALE.
					if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return playlist;
	}
	
	
	/**
	 * Returns the status setStatus last committed, or UNKNOWN if none was ever stored; it works
	 * from any component that has a context. Enum valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager", 0);
		if (sp != null && sp.contains("STATUS")) {
			curStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return curStatus;
	}
	
	/**
	 * Lets callers supply the playlist that EXPAND and SAVE act on without running a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a new PlaylistStorage and broadcasts PLAYLIST_SAVED; a null
	 * playlist, a null or empty filename, or an IOException all lead to ERROR_SAVING and an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field makes CANCEL and onDestroy act on this save; onDestroy leaves it
			// alone while status is SAVING.
			storage = new PlaylistStorage(playlist);
			if(storage == null){
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				// Returns here so that the shared failure path below runs only for rejected input
				// or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the field and commits the name synchronously to shared preferences, so readStatus on
	 * another thread sees the new state once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager", 0);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Always sends the current status name; filename and playlist id are added only when not null,
	 * so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	/**
	 * These helpers reflect the last committed status, not whether the service is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a pending or running load is marked cancelled, and
		// a pending or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread before the intent is queued, so a CANCEL takes effect while
		// onHandleIntent is still busy; the worker sees the flags when its current step returns.
		if (intent != null && "com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf() stops the service, and its onDestroy cancels any task still pending or
			// running.
			stopSelf();
		}
		// The CANCEL intent is still queued as usual, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
