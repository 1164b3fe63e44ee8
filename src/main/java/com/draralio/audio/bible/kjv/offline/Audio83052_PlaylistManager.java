/*
 * Carries out playlist load, expand and save jobs in a background service, with callers learning
 * the results from broadcast intents. Each ACTION_* intent is handled in turn by onHandleIntent on
 * a worker thread. A cancel intent is handled earlier, in onStartCommand, which sets volatile
 * flags the worker checks once its current step ends. Every step writes a PlaylistStatus to the
 * status field and to private shared preferences, where readStatus and the is* helpers let other
 * components read it. The static currentPlaylist joins the jobs: loading sets it, expanding reads
 * and replaces it, and saving writes it to a file.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Encapsulate playlist persistence tasks
 */
public class Audio83052_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.action.SAVE";
    /**
     * The cancel action is consumed in onStartCommand; its queued copy does nothing in
     * onHandleIntent.
     */
    public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.action.CANCEL";
    /**
     * All broadcasts carry CATEGORY_DEFAULT; every one except the expanded broadcast adds
     * EXTRA_FILENAME when a filename is known.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; absent gives DEFAULT_MAX_AGE_MILLISECS, and 0 or a negative value disables
     * the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * These four extras give string-array resource IDs for ACTION_EXPAND; each reads as 0 when not
     * supplied.
     */
    public static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Value is PlaylistStatus.name() of the status field when the broadcast is built.
     */
    public static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    /**
     * Private preference file holding the single STATUS key that updateStatus writes and
     * readStatus reads.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager";
    private static final String SHARED_PREFERENCES_STATUS = "STATUS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the L suffix makes the final multiplication
     * long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
    /**
     * Static, so it outlives a service instance; ACTION_EXPAND and ACTION_SAVE work on whatever it
     * holds.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing in this class resets it, so after one cancel it stays true for this service
     * instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander expander;

    /**
     * Returns the current playlist, or null if none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist from the given file and updates the current status.
     * @param filename The file to load from
     * @param maxAgeMillis If a positive value, this is the maximum value for the age of the playlist. If 0 or less, this is ignored.
     * @return The loaded playlist, or null if it was not loaded or is too old
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // Created per load and kept in the field so a cancel or onDestroy can mark it while load
        // runs.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Captured before loading, so age counts from the start of the load. Example with
                // maxAgeMillis 86,400,000: a timestamp 3,600,000 ms old gives diff 3,600,000,
                // within range, so FRESH and the playlist is returned.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled()) {
                    // A cancelled load writes no status here, so the caller's LOADING status
                    // remains. A failed load writes ERROR_LOADING.
                    if (!playlistStore.isFailed()) {
                        long diff = now - playlistStore.timestamp;
                        // Passes when the check is off or 0 ≤ diff ≤ maxAgeMillis; a timestamp
                        // later than now gives diff < 0 and is treated as stale.
                        if (maxAgeMillis <= 0 || (!(diff < 0 || diff > maxAgeMillis))) {
                            result = playlistStore.getPlaylist(this);
                            updateStatus(PlaylistStatus.FRESH);
                        } else {
                            // Too old
                            updateStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // Kept apart from ERROR_LOADING so a missing file shows as NOT_FOUND; either way
                // null is returned.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Read the status from the shared preferences
     * @param contextWrapper A @link ContextWrapper that can supply shared preferences
     * @return One of @link PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Without a stored key the result is UNKNOWN. A stored value that is not a PlaylistStatus
        // constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(SHARED_PREFERENCES_STATUS)) {
            result = PlaylistStatus.valueOf(pref.getString(SHARED_PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Stores the current playlist statically.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Gives callers a way to set the playlist a later expand or save works on.
        currentPlaylist = playlist;
    }

    public Audio83052_PlaylistManager() {
        super("Audio83052_PlaylistManager");
    }

    /**
     * Saves the playlist to the given file and updates the current status.
     * If saved successfully, a @link BROADCAST_PLAYLIST_SAVED broadcast intent is sent.
     * Otherwise, an @link BROADCAST_ERROR broadcast intent is sent.
     * @param playlist The playlist to save
     * @param filename The file to save the playlist to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                // If this throws IOException, SAVED and the saved broadcast are skipped and the
                // failure path after the if block runs.
                playlistStore.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                Intent saved = new Intent();
                saved.setAction(BROADCAST_PLAYLIST_SAVED);
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(saved);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates and saves the specified status in shared preferences
     * @param value The value to write
     */
    private void updateStatus(PlaylistStatus value) {
        // The field is updated first so broadcasts built afterwards carry this value; commit
        // writes synchronously, so readStatus sees it as soon as this returns.
        status = value;
        SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFERENCES_STATUS, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so the failure status must be recorded with updateStatus before
        // this is called.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(error);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;

    }

    /**
     * True from the moment a LOAD or EXPAND job writes its in-progress status until it writes an
     * outcome.
     */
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
        // Outside SAVING, a pending or running store is marked CANCELLED through its state field;
        // the expander is cancelled in any status.
        if (status != PlaylistStatus.SAVING) {
            // If saving, let finish
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the IntentService worker thread for one intent at a time, in arrival order; a
        // null intent or unmatched action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written before the filename check, so isLoadingOrExpanding reports true
                // throughout the load.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancel signal overrides the result: the flag, the store's state, or a
                    // cancelled expander from an earlier expand in this instance all give
                    // CANCELLED_LOADING even when a playlist was read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Send broadcast intent
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending so receivers calling getCurrentPlaylist get
                            // this playlist; the status stays FRESH from loadPlaylist.
                            currentPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loaded);
                        }
                    } else {
                        // Covers STALE, NOT_FOUND and ERROR_LOADING, plus getPlaylist returning
                        // null; EXTRA_STATUS carries which one loadPlaylist recorded.
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoaded);
                    }
                } else {
                    // The store is never created for a null or empty filename.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Needs a playlist from a prior load or setCurrentPlaylist; without one the job
                // records ERROR_EXPANDING and broadcasts an error with only the status.
                Playlist original = currentPlaylist;
                if (original != null) {
                    // Error broadcasts report this original ID; the success broadcast reports the
                    // built playlist's ID instead.
                    String playlistId = original.getId(); // Id of the playlist before expanding
                    // An absent extra gives 0, which is not a valid resource ID, so the
                    // getStringArray call below throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving; a null filename is not equal to "",
                    // so the extra is read and savePlaylist later fails with ERROR_SAVING.
                    // Example: filename "" with the extra true gives false.
                    boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist playlist = null;
                    // A cancel already received ends the job here with CANCELLED_EXPANDING, before
                    // any resources are read or an expander is created.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    } else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Placed in the field before build() so onStartCommand or onDestroy
                            // can cancel it mid-build.
                            expander = new PlaylistExpander(original.getId(), original.getName());
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(original.getDescription())
                                        .setTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during build() is caught here through expander.isCancelled() and
                    // reported as CANCELLED_EXPANDING even when build() returned a playlist; a
                    // null expander means getResources() returned null, so playlist is null and
                    // the result is ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            // Send broadcast intent
                            if (playlist != null) {
                                Intent expanded = new Intent();
                                expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending so expanded-broadcast receivers get the new
                                // playlist from getCurrentPlaylist.
                                currentPlaylist = playlist; // Save it as the current one
                                expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(expanded);
                            }
                            // The save runs after the expanded broadcast, taking the status from
                            // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Written ahead of savePlaylist's own checks and written again inside it; a null
                // currentPlaylist ends as ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Already handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each arriving intent before IntentService queues it, so a
        // cancel is seen while the worker is still on an earlier job.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    // isCancelled on the store reports this state to loadPlaylist and
                    // onHandleIntent.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() asks the system to stop this service; the intent still goes to
                // super.onStartCommand below and is queued.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
