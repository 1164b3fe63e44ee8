/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. Every step records a PlaylistStatus in a field and in a
 * private preferences file, so the static getStatus, isLoading, isSaving and isExpanding checks
 * can read progress from any ContextWrapper without holding the service. The static
 * currentPlaylist links the actions: a successful load or setCurrentPlaylist fills it, and expand
 * and save then read it, so one of those must come first. A cancel intent is caught in
 * onStartCommand before it is queued, and it flags the running loader or expander.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83090_PlaylistManager extends IntentService {

    /**
     * The preferences file is named after the part of ACTION_LOAD before ".action.", here
     * "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager". Changing that prefix
     * moves the stored status to a new file.
     */
    private static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.action.CANCEL";

    /**
     * Single key under which setStatus writes, and getStatus reads, the name of a PlaylistStatus
     * constant.
     */
    private static final String PREF_KEY_PLAYLIST_STATUS = "STATUS";

    /**
     * Unlike the action strings, the extra keys have no Audio83090 part, so they are the same keys
     * used by Audio83091_PlaylistManager.
     */
    private static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Outcome broadcasts all carry CATEGORY_DEFAULT; depending on the outcome they add the file
     * name, the playlist id or the status name as extras.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83090.PlaylistManager.broadcast.ERROR";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the running task. The loader field holds the storage of
     * the latest load or save, not only of loads.
     */
    private volatile PlaylistStorage loader;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared, so later loads, and expands with a current
     * playlist, handled by this instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status set; broadcastError and the not-loaded broadcast send its
     * name, and onDestroy reads it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by every instance and thread; it is written by load and expand on the worker thread
     * and by setCurrentPlaylist from callers, and it is not volatile.
     */
    private static Playlist currentPlaylist;

    public Audio83090_PlaylistManager() {
        super("Audio83090_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the playlist is fresh. The status shows whether it was stale, missing or
     * unreadable. A cancelled load leaves the status at LOADING, and a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new PlaylistStorage();
        if (loader != null) {
            try {
                // t0 is taken before the load, so time spent loading does not add to the age.
                // Example: with the default one-day maximum of 86,400,000 ms, a timestamp
                // 90,000,000 ms before t0 gives STALE, and one 3,600,000 ms before gives FRESH.
                long t0 = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = t0 - loader.timestamp;
                    // A maxAgeMillis of zero or less turns the age test off; a negative age, from
                    // a timestamp later than t0, also counts as stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is built from the loaded data only when it is fresh; a
                        // stale file yields null even though it was read.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    // A load that is both failed and cancelled also ends here with ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets callers read progress with any ContextWrapper and no service reference, and returns
     * UNKNOWN when no status has been stored. The stored string must name a PlaylistStatus
     * constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                ACTION_LOAD.substring(0, ACTION_LOAD.indexOf(".action.")),
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_PLAYLIST_STATUS))
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_PLAYLIST_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Lets callers set the playlist that expand and save act on without running a load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a new PlaylistStorage that replaces loader, and the SAVING status keeps
     * onDestroy from cancelling it. A null playlist or a null or empty file name skips the write
     * and goes straight to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistStorage(playlist);
            if (loader == null) return;
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                saved = true;
                // SAVED is committed before this broadcast, so a receiver calling getStatus
                // already sees it.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Audio83090_PlaylistManager.ACTION_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // fileName may be null here, in which case broadcastError leaves out the file name
            // extra.
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is set first because broadcastError reads it. commit() writes synchronously, so
     * the status is stored before any broadcast that follows and static readers see it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(ACTION_LOAD.substring(0,
                ACTION_LOAD.indexOf(".action.")), MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_PLAYLIST_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status first, because the status name is the only extra that tells receivers
     * which step failed. A null file name or id is left out of the extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio83090_PlaylistManager.ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (fileName != null) broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both checks are true during
     * an expand.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // No loader is cancelled while the status is SAVING; any other pending or running loader
        // is marked CANCELLED through its state field, and a live expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order; each branch sets a
        // status before doing work so the static checks show progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without a max-age extra, one day (AlarmManager.INTERVAL_DAY) applies; passing 0
                // or less accepts a file of any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        AlarmManager.INTERVAL_DAY);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked after the load from three sources: the flag from
                    // onStartCommand, the loader, or an expander left from an earlier expand. Any
                    // one of them turns the result into CANCELLED_LOADING, even if a playlist was
                    // read.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audio83090_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    } else if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audio83090_PlaylistManager.ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand works on the static current playlist; if nothing has filled it, the outer
                // else reports ERROR_EXPANDING with no playlist id extra.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String currentPlaylistId = null;
                if (playlist != null) {
                    currentPlaylistId = playlist.getId();
                    // Absent resource id extras default to 0; all four must name string-array
                    // resources, which are passed in this order to setTracks.
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing file name still allows saving when
                    // the flag is set, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(fileName)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // When the flag from onStartCommand is set, no expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander replaces the field before build runs, so a cancel
                            // arriving during the build reaches this one.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] fileNames = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                expandedPlaylist = expander.setDescription(playlist.getDescription())
                                        .setTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        // An expander cancelled during the build gives CANCELLED_EXPANDING even if
                        // build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast, with currentPlaylist replaced first,
                        // before any save; a save then moves the status on to SAVING and then to
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio83090_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        // Reached when build returned null or getResources gave null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set even when savePlaylist then rejects a null playlist or an empty
                // name and switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a cancel can
        // reach the task the worker is running now. After the flags are set and stopSelf() is
        // called, the cancel intent still goes to super and is queued, where onHandleIntent does
        // nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) loader.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
