/*
 * Serially loads, expands and saves one shared playlist on a background worker. LOAD restores a
 * stored playlist if it is recent enough, EXPAND combines the current playlist with four
 * string-array resources into a full one, and SAVE writes the current playlist to storage. Results
 * reach other components through the static currentPlaylist and through broadcasts. Each step's
 * status is also committed to private preferences, where readStatus and isLoading, isSaving and
 * isExpanding can query it. CANCEL is acted on at once in onStartCommand by flagging the store and
 * the expander, and the worker reads those flags when a step finishes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves the shared playlist.
 * An IntentService is used for serial processing.
 */
public class Audio83101_PlaylistManager extends IntentService {
	
	/**
	 * Use the following to widen the scope of the Playlist stored by this
	 * manager service.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Storage used by the current load or save.
	 */
	private volatile PlaylistStorage store;
	
	/**
	 * Current expander, kept so that expansion can be cancelled.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * The current status, which broadcastError reads for its STATUS extra, so each path sets the
	 * status before it reports. It is volatile because onDestroy reads it on the main thread while
	 * the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set to true when a cancel request is received.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The string given to super becomes the name of IntentService's worker thread.
	 */
	public Audio83101_PlaylistManager() {
		super("Audio83101_PlaylistManager");
	}
	
	
	/**
	 * Static, so any component can fetch the playlist without binding. It holds the result of the
	 * last successful LOAD or EXPAND, or of setPlaylist, and is null before any of these.
	 */
	static Playlist getPlaylist () {
		return currentPlaylist;
	}
	
	
	
	/**
	 * Use the specified filename in an internal storage location to load the
	 * playlist. Returns null if it could not be loaded or is older than
	 * maxAgeMillis.
	 */
	private Playlist loadPlaylist (String fileNameWithoutExt, long maxAgeMillis) {
		// Only a fresh, successful load assigns p, and every other outcome returns null, with the
		// reason left in the status.
		Playlist p = null;
		
		store = new PlaylistStorage();
		if (store != null) {
			
			try {
				// The current time is read before the load, so the read time does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				store.load(this, fileNameWithoutExt);

				// A cancelled or failed load returns null; a failed one sets ERROR_LOADING.
				if (store.isCancelled() || store.isFailed()) {
					// A cancelled load leaves the status at LOADING here. onHandleIntent then
					// replaces it with CANCELLED_LOADING.
					if (store.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// TODO Alert user that playlist processing was interrupted.
					// Let the user choose whether to start over from scratch.
				} else {
					
					// For example, with the one-day default of 86,400,000 ms, a store stamped
					// 100,000,000 ms ago is STALE and one stamped 3,600,000 ms ago is FRESH.
					// Passing 0 or a negative limit turns the check off.
					long ageMillis = now - store.timestamp;
					if (maxAgeMillis > 0L &&
							// A negative age means the clock was set back;
							// treat that as stale too.
							(ageMillis < 0L || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				
			} catch (FileNotFoundException e) {
				// This catch precedes the IOException one, so a missing file is reported as
				// NOT_FOUND rather than as a general load error.
				setStatus(PlaylistStatus.NOT_FOUND);
				p = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				p = null;
			}
		}
		
		return p;
	}
	
	/**
	 * Returns the status last committed by setStatus to this class's own preferences file, or
	 * UNKNOWN when none has been stored. This lets activities poll progress without a binding.
	 */
	static PlaylistStatus readStatus (ContextWrapper cw) {
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw
				.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			ps = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ps;
	}
	
	/**
	 * Sets the shared playlist directly. EXPAND takes it as its seed and SAVE writes it out.
	 */
	static void setPlaylist (Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Writes p under the given name. A success sets SAVED and sends PLAYLIST_SAVED with the
	 * filename. A null p, a null or empty name, or an IOException sets ERROR_SAVING and sends
	 * ERROR. saved is set only after save returns, so any failure ends in the error branch.
	 */
	private void savePlaylist (Playlist p, String fileNameWithoutExt) {
		boolean saved = false;
		
		if (p != null &&
				fileNameWithoutExt != null && !"".equals(fileNameWithoutExt)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(p);
			if (store != null) {
				try {
					store.save(this, fileNameWithoutExt);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					Intent i = new Intent();
					i.setAction("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileNameWithoutExt);
					sendBroadcast(i);
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileNameWithoutExt, null);
		}
		
	}
	
	/**
	 * Updates the in-memory status and commits it to preferences synchronously, so another
	 * component reading right afterwards sees the new value.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * ERROR always carries the status name, and FILENAME and PLAYLIST_ID are attached only when
	 * given. Receivers cannot rely on either of those two extras.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}
	
	static boolean isExpanding (ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);
		return (ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING is treated as both loading and saving, so code that waits for either one also
	 * waits out an expansion.
	 */
	static boolean isLoading (ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);
		return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving (ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);
		return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// On teardown a pending or running load is cancelled, but a store in the SAVING status
		// keeps running so that its write completes. A pending or running expander is cancelled
		// either way.
		if (status != PlaylistStatus.SAVING &&
				store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.action.LOAD".equals(action)) {
				// Committing LOADING first makes isLoading true for the whole read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// If no age is given, the limit is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is
				// one day.
				long maxAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60L * 60L * 24L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist p = loadPlaylist(filename, maxAgeMillis);

					// CANCEL only sets flags from the main thread, so the worker checks them once
					// loadPlaylist has returned. A cancelled read ends as CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						
						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before PLAYLIST_LOADED is sent, so
							// receivers calling getPlaylist see it.
							currentPlaylist = p;
							broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.action.EXPAND".equals(action)) {
				/**
				 * Expand the skeletal playlist with full track content.
				 * 
				 * Status during this process should be EXPANDING.
				 */
				
				setStatus(PlaylistStatus.EXPANDING);
								
				/**
				 * Keep a reference to the current playlist, which is the
				 * seed for the expansion.
				 */
				Playlist seedPlaylist = currentPlaylist;

				String seedPlaylistId = null;

				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				
				Playlist expandedPlaylist = null;

				boolean shouldSaveAfterExpanding = false;

				// With no seed playlist, the outer else reports ERROR_EXPANDING without a playlist
				// id.
				if (seedPlaylist != null) {
					seedPlaylistId = seedPlaylist.getId();
					// Each resource id defaults to 0, which names no resource, so all four must
					// come from the sender.
					filesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String saveFileName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// Because !"".equals(null) is true, a null filename passes here and
					// savePlaylist then ends with ERROR_SAVING. Saving also requires the
					// SAVE_AFTER_EXPANDING flag.
					shouldSaveAfterExpanding = !"".equals(saveFileName) &&
							intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);


					// Abort expansion if it was cancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, seedPlaylist.getId());
						expandedPlaylist = null;
						// Returning here ends handling of this intent after its single
						// CANCELLED_EXPANDING report, so none of the branches below run.
						return;
					} else if (seedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is kept in the field before building, so a CANCEL on
							// the main thread can call cancel on it mid-build.
							expander = new PlaylistExpander(seedPlaylist.getId(), seedPlaylist.getName());
							if (expander != null) {
								/**
								 * The track data is imported from four resource
								 * string arrays: files, titles, descriptions and
								 * track types.
								 */
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Expand the playlist.
								expandedPlaylist = expander.setDescription(seedPlaylist.getDescription())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// Only the expander's own cancel flag is checked here, because a cancel seen
					// before building already returned above.
					if (expander != null && expander.isCancelled()) {
						// Interrupted processing.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, seedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// Load the new playlist.
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist becomes the expanded playlist before
							// PLAYLIST_EXPANDED goes out, and later SAVE requests write it.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Save the new fully-expanded playlist if requested.
						if (shouldSaveAfterExpanding) {
							// After this save the status ends as SAVED or ERROR_SAVING instead of
							// EXPANDED.
							savePlaylist(expandedPlaylist, saveFileName);
						}
					} else {
						
						// Reached when build returned null or when getResources or the expander
						// was null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, seedPlaylistId);					
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}

				
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// The playlist saved is whatever currentPlaylist holds when this intent reaches
				// the worker, so a SAVE queued after an EXPAND writes the expanded result.
				savePlaylist(currentPlaylist, 
						intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

			} else if ("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread ahead of the queue, so CANCEL can reach a job
		// that is still running on the worker.
		if (intent != null) {
			// Cancel service.
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83101.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Triggers onDestroy().
				stopSelf();
			}
		}
		// super still queues every intent, CANCEL included, for onHandleIntent, where CANCEL does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
