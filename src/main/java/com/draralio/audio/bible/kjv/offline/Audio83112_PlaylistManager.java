package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides 'internal' management for <strong>Audio83112</strong> playlists, such as
 * loading, saving or expanding playlists.
 * <p />
 * <strong>Usage note</strong>: The {@link #getCurrentPlaylist()}, {@link
 * #getStatus(ContextWrapper) getStatus()}, {@link #isExpanding(ContextWrapper)}, {@link
 * #isLoadingOrExpanding(ContextWrapper)}, and {@link #isSavingOrExpanding(ContextWrapper)}
 * accessors are static, so other classes can find out what's happening. The status is kept
 * in the shared preferences of this class.
 * <p />
 * If the intent action is <strong>{@link #ACTION_SAVE}</strong>, then the current playlist
 * will be saved. To save another playlist, use {@link #setCurrentPlaylist(Playlist)} first,
 * and then issue a {@link #ACTION_SAVE} call.
 * <p />
 * Requests are handled one after another. Once {@link #ACTION_CANCEL} has been received,
 * the running work is cancelled and the service is stopped.
 */
public class Audio83112_PlaylistManager extends IntentService {

    /**
     * Broadcast actions carry this class's prefix, so a receiver tells the two managers apart by
     * action, not by extras.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.ERROR";

    /**
     * Loads a Playlist file.
     * <p />
     * <strong>Extras:</strong>
     * <dl>
     *     <dt>{@link #EXTRA_FILENAME}</dt>
     *     <dd>The filename of the file to load. A missing or empty filename is an error.</dd>
     *     <dt>{@link #EXTRA_MAX_AGE_MILLISECS}</dt>
     *     <dd>The number of milliseconds for which this file could be considered valid.
     *     <strong>Default:</strong> 24h (in milliseconds) <code>(1000 * 60 * 60 * 24)</code>;
     *     a value of 0 or less disables the age check.</dd>
     * </dl>
     */
    private static final String ACTION_LOAD =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.LOAD";

    /**
     * Saves the current Playlist.
     * <p />
     * <strong>Extras:</strong>
     * <dl>
     *     <dt>{@link #EXTRA_FILENAME}</dt>
     *     <dd>The filename to which to write the Playlist file.</dd>
     * </dl>
     */
    private static final String ACTION_SAVE =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.SAVE";

    /**
     * Expands the current Playlist.
     * <p />
     * <strong>Extras:</strong>
     * <dl>
     *     <dt>{@link #EXTRA_FILES_RES_ID}</dt>
     *     <dd>The resource Id of a String array containing the track filenames.</dd>
     *     <dt>{@link #EXTRA_TITLES_RES_ID}</dt>
     *     <dd>The resource Id of a String array containing the track titles.</dd>
     *     <dt>{@link #EXTRA_DESCRIPTIONS_RES_ID}</dt>
     *     <dd>The resource Id of a String array containing the track descriptions.</dd>
     *     <dt>{@link #EXTRA_TRACK_TYPES_RES_ID}</dt>
     *     <dd>The resource Id of a String array containing the track types.</dd>
     *     <dt>{@link #EXTRA_FILENAME}</dt>
     *     <dd>The filename of the file to save after expanding.</dd>
     *     <dt>{@link #EXTRA_SAVE_AFTER_EXPANDING}</dt>
     *     <dd>If set, then the newly-expanded Playlist will be saved to the filesystem under
     *     the given filename.</dd>
     * </dl>
     */
    private static final String ACTION_EXPAND =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.EXPAND";

    /**
     * Cancels any Playlist operations currently in progress.
     */
    private static final String ACTION_CANCEL =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.CANCEL";

    /**
     * This root has no class prefix, so Audio83112 and Audio83113 use the same extra keys; only
     * actions, broadcasts and preferences differ per class.
     */
    private static final String PLAYLIST_MANAGER_ROOT =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.";

    /** The filename of the Playlist. */
    private static final String EXTRA_FILENAME =
            PLAYLIST_MANAGER_ROOT + "extra.FILENAME";

    /** The current status of this service. */
    private static final String EXTRA_STATUS =
            PLAYLIST_MANAGER_ROOT + "extra.STATUS";

    /** The Playlist id. */
    private static final String EXTRA_PLAYLIST_ID =
            PLAYLIST_MANAGER_ROOT + "extra.PLAYLIST_ID";

    /**
     * Optional track descriptions for the current track(s).
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            PLAYLIST_MANAGER_ROOT + "extra.DESCRIPTIONS_RES_ID";

    /**
     * @see #getStatus(android.content.ContextWrapper)
     */
    private static final String PREFERENCE_NAME =
            "com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager";

    /**
     * @see #getStatus(android.content.ContextWrapper)
     */
    private static final String PREFERENCE_STATUS =
            "STATUS";

    /**
     * The maximum valid age, in milliseconds, for a Playlist file.
     * <p />
     * <strong>Default:</strong> 24hrs in milliseconds (1000 * 60 * 60 * 24)
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            PLAYLIST_MANAGER_ROOT + "extra.MAX_AGE_MILLISECS";

    /**
     * Track filenames.
     */
    private static final String EXTRA_FILES_RES_ID =
            PLAYLIST_MANAGER_ROOT + "extra.FILES_RES_ID";

    /**
     * Track titles.
     */
    private static final String EXTRA_TITLES_RES_ID =
            PLAYLIST_MANAGER_ROOT + "extra.TITLES_RES_ID";

    /**
     * Optional track type Ids.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            PLAYLIST_MANAGER_ROOT + "extra.TRACK_TYPES_RES_ID";

    /**
     * If set, the current Playlist should be saved after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            PLAYLIST_MANAGER_ROOT + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so every instance of this class shares it, and it outlives a stopped service while
     * the process lives.
     */
    private static Playlist currentPlaylist;

    /**
     * Held in memory for broadcasts and onDestroy; setStatus mirrors each change into preferences
     * for the static readers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread; it is never reset
     * for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Each load or save replaces it, so onStartCommand and onDestroy can cancel whichever storage
     * task is current.
     */
    private volatile PlaylistStorage store;

    /**
     * Left in place after an expand finishes; the load path also checks it for cancellation.
     */
    private volatile PlaylistExpander expander;

    /**
     * Creates a new background service.
     * <p />
     * This class is best used in combination with an {@link Intent} passed to the
     * {@link #startService(android.content.Intent)} method along with one of the class
     * constants, such as {@link #ACTION_LOAD} or {@link #ACTION_SAVE}.
     */
    public Audio83112_PlaylistManager() {
        // IntentService uses this name for its single worker thread, where requests run one at a
        // time in arrival order.
        super("Audio83112_PlaylistManager");
    }

    /**
     * Loads a Playlist from the filesystem.
     *
     * @param filename      the name of the file to read
     * @param maxAgeInMilli the max age, in milliseconds, at which to consider a Playlist valid
     * @return a valid Playlist if the operation succeeded, or null otherwise
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilli) {
        Playlist playlist = null;
        if ((store = new PlaylistStorage()) != null) {
            try {
                // Taken before the load, so the age is measured from when the request started, not
                // from when reading finished.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store failed without throwing, ERROR_LOADING is set; if it was cancelled,
                // no status is set here and null is returned.
                if (!store.isCancelled() && !store.isFailed()) {
                    long fileDate = now - store.timestamp;
                    // With the default 86,400,000 ms, a file stamped 90,000,000 ms before now is
                    // STALE. A future timestamp gives a negative age and is also rejected. Zero or
                    // less accepts any age.
                    if ((maxAgeInMilli <= 0) || ((fileDate >= 0) && (fileDate <= maxAgeInMilli))) {
                        // If reading throws IOException, FRESH is never set and the catch below
                        // records ERROR_LOADING.
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } // otherwise it's too old
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This clause must come before the IOException one, since FileNotFoundException is
                // its subclass; a missing file reports NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves a Playlist to the filesystem.
     *
     * @param p        a valid Playlist
     * @param filename the name of the file to write
     */
    private void savePlaylist(Playlist p, String filename) {
        // A null playlist or a null or empty filename fails at once; the error broadcast includes
        // the filename only when it is non-null.
        if ((p == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because the expand path arrives here with status EXPANDED; onDestroy leaves
        // the store running only while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        if ((store = new PlaylistStorage(p)) == null) {
            return;
        }
        try {
            store.save(this, filename);
            // Written before the broadcast, so a receiver that calls getStatus already sees SAVED.
            setStatus(PlaylistStatus.SAVED);
            // broadcast save for anyone else who's interested
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcast);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the current status of the Playlist operation and saves it to the shared preferences
     * for this class.
     *
     * @param status the new status (must not be null)
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                // Stored by enum name; getStatus turns it back with valueOf, so renaming a
                // PlaylistStatus constant breaks reading an older stored value.
                e.putString(PREFERENCE_STATUS, status.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as this
                // returns.
                e.commit();
            }
        }
    }

    /**
     * Returns the current Playlist object, if any.
     *
     * @return Playlist or null
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current Playlist.
     * <p />
     * Calling this method lets you change the Playlist during the current session, and
     * then you can use {@link #ACTION_SAVE} to save it to the filesystem.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns the current status of the Playlist operation.
     * <p />
     * Example:
     * <pre>
     * PlaylistStatus status = Audio83112_PlaylistManager.getStatus(context);
     * if (status == PlaylistStatus.SAVED) {
     *     // do something once the Playlist has been saved
     * }
     * </pre>
     *
     * @param context a valid context
     * @return a PlaylistStatus instance; the default value is UNKNOWN
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREFERENCE_STATUS)) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant;
            // UNKNOWN is used only when the key is absent.
            status = PlaylistStatus.valueOf(prefs.getString(
                    PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Broadcasts an error during Playlist processing (e.g. during loading).
     *
     * @param filename   the filename for which the error took place
     * @param playlistId the Playlist id for which the error took place (expand)
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(BROADCAST_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, so callers must set the status before calling; every caller here does.
        broadcastError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastError);
        return;
    }

    /**
     * Returns true if the status is {@link PlaylistStatus#EXPANDING}
     */
    static boolean isExpanding(ContextWrapper context) {
        return (Audio83112_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the status is {@link PlaylistStatus#LOADING} or
     * {@link PlaylistStatus#EXPANDING}
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio83112_PlaylistManager.getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns true if the status is {@link PlaylistStatus#SAVING} or
     * {@link PlaylistStatus#EXPANDING}
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio83112_PlaylistManager.getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * On Create override.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On Destroy override.
     */
    @Override
    public void onDestroy() {
        // don't cancel the store while a save is in progress
        if ((status != PlaylistStatus.SAVING) && (store != null) &&
                ((store.isPending() || store.isRunning()))) {
            // Only a pending or running load is cancelled; the SAVING guard lets a write in
            // progress finish.
            store.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * In this method, we grab an Intent - its action sets what to do and is one of
     * the action constants in our class (the other values are passed as extras).
     * <p />
     * The progress is reported via {@link PlaylistStatus}, which allows other classes
     * and threads to find out what's going on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 1000 * 60 * 60 * 24 = 86,400,000 ms (24 h), computed as int without overflow and
                // widened to long.
                long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        (1000 * 60 * 60 * 24));
                Playlist p;
                // Rejected before any storage is created; the broadcast omits the filename when it
                // is null.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    p = loadPlaylist(filename, maxAge);
                    // Checked after the load returns because a cancel can arrive while it runs; an
                    // expander cancelled by an earlier request also leads here.
                    if (cancelled || ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p == null) {
                        // EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        broadcastNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastNotLoaded);
                    } else if (p != null) {
                        // broadcast a message that we've loaded the playlist
                        Intent broadcastLoaded = new Intent();
                        broadcastLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist changes only on a successful load; a failed load
                        // leaves the previous one.
                        currentPlaylist = p;
                        broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so the whole expand works on one playlist even if setCurrentPlaylist
                // runs meanwhile.
                Playlist current = currentPlaylist;
                Playlist p = null;
                Resources r;
                int fileResId = 0;
                int titleResId = 0;
                int descriptionResId = 0;
                int trackTypeResId = 0;
                if (current != null) {
                    // Taken before expanding, so error broadcasts carry the source playlist's id.
                    String id = current.getId();
                    String filename;
                    boolean saveAfterExpand;
                    // Ids default to 0. Each must name a string array, because getStringArray
                    // throws Resources.NotFoundException for an id it cannot find, and nothing
                    // here catches it.
                    fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so the flag alone decides; savePlaylist
                    // then reports ERROR_SAVING for it.
                    saveAfterExpand = (("".equals(filename)) ?
                            false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel already received by this instance stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if ((current != null) && ((r = getResources()) != null)) {
                        // Stored in the field before building, so onStartCommand or onDestroy can
                        // cancel it during the build.
                        expander = new PlaylistExpander(current.getId(), current.getName());
                        if (expander != null) {
                            String[] files = r.getStringArray(fileResId);
                            String[] titles = r.getStringArray(titleResId);
                            String[] descriptions = r.getStringArray(descriptionResId);
                            String[] trackTypes = r.getStringArray(trackTypeResId);
                            p = expander.setDescription(current.getDescription())
                                    .setTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // Checked first, so a cancel during the build wins over a non-null result.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported before any resources were read
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (p != null) {
                        // broadcast a message that we've expanded the playlist
                        setStatus(PlaylistStatus.EXPANDED);
                        if (p != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, so a receiver of the broadcast gets the
                            // expanded playlist from getCurrentPlaylist.
                            currentPlaylist = p;
                            broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID, p.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        // Saving follows the EXPANDED broadcast; savePlaylist then moves the
                        // status to SAVING and on to SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(p, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } // invalid call (error)
                else {
                    // There is no current playlist to expand, so a load or setCurrentPlaylist must
                    // come first; this error broadcast carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saving never checks the cancelled flag; a missing current playlist or filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing, cancelling is handled in onStartCommand
            }
        } // cannot perform any meaningful operation without an intent
        return;
    }

    /**
     * The main purpose of this override is to cancel the running work as soon as this
     * service is called with <strong>{@link #ACTION_CANCEL}</strong>.
     * <p />
     * Otherwise, we call super.onStartCommand so the job continues on.
     *
     * @see #ACTION_CANCEL
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already
        // running on the worker thread.
        if ((intent != null) &&
                (ACTION_CANCEL.equals(intent.getAction()))) {
            // the flag also cancels the work still waiting in the queue
            cancelled = true;
            if (store != null) store.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // With no start id, this stops the service even while requests are queued;
            // IntentService does not handle them afterwards.
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
