/*
 * Handles playlist work queued on an IntentService worker thread: LOAD reads a saved playlist and
 * accepts it only when it is young enough, EXPAND builds a fuller playlist from the current one
 * and four string-array resources, and SAVE writes the current playlist to a named file. The
 * static currentPlaylist carries results from one step to the next. Each step persists its
 * progress through setStatus into this class's own SharedPreferences, so readStatus and the is…
 * helpers answer from any context. Outcomes go out as broadcasts with the default category.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are handled in the order they arrive by one instance, whose fields stay alive across
 * requests until the service stops.
 */
public class Audio83081_PlaylistManager extends IntentService {
    /**
     * Requests handled by this service; CANCEL takes effect in onStartCommand rather than on the
     * worker thread.
     */
    public static final String ACTION_LOAD =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts; NOT_LOADED and ERROR include EXTRA_STATUS with the current status name.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys have no class-specific part, so they are the same strings as in the
     * Audio83080 variant.
     */
    public static final String EXTRA_FILENAME =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences name includes this class's number, keeping its status apart from the other
     * variant.
     */
    private static final String PREFERENCES_NAME =
            "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so a playlist loaded here is still visible to other components after the service
     * stops.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread reads these to cancel work that the worker thread created.
     */
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once true it stays true, so later LOAD and EXPAND requests on this instance end as
     * cancelled.
     */
    private volatile boolean cancelled;

    public Audio83081_PlaylistManager() {
        super("Audio83081_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as the intent arrives, so cancellation can reach work the
        // worker thread is already doing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping after the queue drains leads to onDestroy, which cancels whatever is still
            // pending or running.
            stopSelf();
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException for text that names no PlaylistStatus
            // constant.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Each helper rereads the preferences, so the result reflects the last status committed by the
     * service.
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
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is stored first, so readers can see the request in progress before the file
            // is read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is one day (86,400,000 ms).
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
                // An absent or empty filename ends the request with ERROR_LOADING before any
                // storage object exists.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Any sign of cancellation takes priority over a loaded result.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    } else {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared playlist; failures keep
                            // the earlier one.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist left by an earlier LOAD, EXPAND or
                // setCurrentPlaylist; with none, it stops with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // The local name hides the static field, which is why the update further down
                // names the class explicitly.
                Playlist currentPlaylist = Audio83081_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = currentPlaylist.getId();
                    // Resource ids arrive as extras; a missing one defaults to 0, which names no
                    // resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not equal to "", so saving is still tried and ends in
                    // ERROR_SAVING inside savePlaylist.
                    boolean shouldSaveAfterExpanding =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // If a cancel has already arrived, expansion is skipped entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Storing the expander in the field before it runs is what lets
                            // onStartCommand and onDestroy cancel it.
                            expander = new PlaylistExpander(
                                    currentPlaylist.getId(),
                                    currentPlaylist.getName()
                            );
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // The description is copied from the source playlist, and the four
                                // arrays are passed to setTracks in the order of their extras.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander is reported as CANCELLED_EXPANDING even if build
                    // returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is swapped before the broadcast, so receivers
                            // get the expanded one.
                            Audio83081_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // The optional save follows the broadcast and then overwrites the stored
                        // EXPANDED status.
                        if (shouldSaveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist under the given filename; null input is reported as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // The instance status field decides here: storage in use for a save is allowed to finish,
        // while any other pending or running storage task is cancelled.
        if (status != PlaylistStatus.SAVING && playlistStorage != null &&
                (playlistStorage.isPending() || playlistStorage.isRunning())) {
            // Cancel the running task
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Cancel the running task
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Gives back a playlist only for a load that was not cancelled, did not fail and is not stale;
     * otherwise null, with the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // Taking the time before load keeps the reading time out of the age.
                final long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // When the load is cancelled no status is set here, and onHandleIntent then stores
                // CANCELLED_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    final long ageMillis = now - playlistStorage.timestamp;
                    // For example, a limit of 86,400,000 ms with a timestamp 100,000,000 ms old
                    // gives STALE; a negative age (a future timestamp) is stale too, and a limit
                    // of zero or less skips the check.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Success broadcasts PLAYLIST_SAVED and returns; invalid input or an IOException drops to the
     * shared failure path at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field means cancellation and onDestroy now act on this save.
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    // The status is committed before the broadcast, so receivers reading it see
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(ACTION_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The error includes the filename only when it is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so other components see the new status as soon as this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString(PREF_STATUS, s.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Uses the status field for EXTRA_STATUS, so setStatus has to be called before this.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
