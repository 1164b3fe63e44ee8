/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and checks its age, EXPAND rebuilds the current playlist with tracks taken from
 * string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist is the handoff between steps, so EXPAND and SAVE act on whatever the last
 * successful LOAD or EXPAND (or setCurrentPlaylist) left there. Each step records its progress
 * through setStatus into private SharedPreferences, where readStatus and the is… helpers can read
 * it from any context. Each outcome is reported as a broadcast with the default category.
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
 * One instance handles every queued intent until the queue drains, so the instance fields below
 * live across several requests.
 */
public class Audio83080_PlaylistManager extends IntentService {
    /**
     * Request actions; LOAD, EXPAND and SAVE are acted on in onHandleIntent, while CANCEL is acted
     * on in onStartCommand.
     */
    public static final String ACTION_LOAD =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts; NOT_LOADED and ERROR carry EXTRA_STATUS with the status name at the
     * moment they are sent.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys hold no class-specific part, so the same keys are used by the Audio83081
     * variant.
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
     * The preference file name does hold the class-specific part, so each variant keeps its own
     * stored status.
     */
    private static final String PREFERENCES_NAME =
            "com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives the service instance and is read by other components through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while the worker thread
     * replaces these objects.
     */
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never reset, so any LOAD or EXPAND handled later by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audio83080_PlaylistManager() {
        super("Audio83080_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancellation can
        // reach a load or expansion that is still running on the worker thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf lets the service finish once the queue is drained, and onDestroy then
            // cancels any task still pending or running.
            stopSelf();
        }

        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Falls back to UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            // Enum valueOf throws IllegalArgumentException if the stored text matches no
            // PlaylistStatus constant.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These read the persisted value, not the instance field, so they give the same answer from
     * any component.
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
            // LOAD stores LOADING before any file access, so readers can see that work is in
            // progress.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a stored playlist is fresh for one day, which is 86,400,000
                // ms.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
                // A null or empty name fails at once with ERROR_LOADING, and no storage object is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if loadPlaylist returned a playlist.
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
                            // currentPlaylist is replaced only here, on success; a failed or stale
                            // load leaves the previous playlist in place.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs a playlist already in currentPlaylist; with none, it fails with
                // ERROR_EXPANDING and no id.
                setStatus(PlaylistStatus.EXPANDING);
                // The local copy shadows the static field, so the later write has to name the
                // class, and a setCurrentPlaylist call during expansion does not change the
                // source.
                Playlist currentPlaylist = Audio83080_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = currentPlaylist.getId();
                    // Each extra must carry the id of a string-array resource; the 0 default names
                    // no resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null and passes the empty-string test, so the save is
                    // still tried and savePlaylist reports ERROR_SAVING.
                    boolean shouldSaveAfterExpanding =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel already received makes EXPAND end here without building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is kept in a field before it runs, so onStartCommand
                            // and onDestroy can cancel it.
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
                                // The four arrays go to setTracks in the same order as their
                                // extras; how they are paired into tracks is up to
                                // PlaylistExpander.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation wins over a built result, as in LOAD.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so receivers already see it through getCurrentPlaylist.
                            Audio83080_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Saving comes after the EXPANDED broadcast, so the stored status then
                        // moves on from EXPANDED to SAVED or ERROR_SAVING.
                        if (shouldSaveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes the static playlist as it stands; savePlaylist reports ERROR_SAVING
                // if it is null or the filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other pending or running storage task is
        // marked cancelled.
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
     * Returns the playlist only when it loaded, was not cancelled and is fresh; on every other
     * path it returns null, with the reason stored as the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // The time is taken before load, so the time spent reading does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // A cancelled load sets no status here, which leaves LOADING until onHandleIntent
                // stores CANCELLED_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    final long ageMillis = now - playlistStorage.timestamp;
                    // For example, with the one-day default, a file saved 90,000,000 ms ago is
                    // STALE; a timestamp in the future also counts as stale, and a maxAgeMillis of
                    // zero or less turns the check off.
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
     * On success it broadcasts PLAYLIST_SAVED and returns early; every other path falls through to
     * the ERROR_SAVING report below.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new storage object replaces the field, so a later cancel or onDestroy acts on
            // this save, not on an earlier load.
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    // SAVED is stored before the broadcast, so receivers that read the status see
                    // the finished state.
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

        // Reached on bad input or an IOException; the filename is added to the error only when it
        // is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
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
     * Reads the status field, so callers must call setStatus first for the error to carry the
     * right reason.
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
