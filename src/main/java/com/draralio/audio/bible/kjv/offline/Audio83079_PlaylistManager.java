/*
 * Handles playlist requests sent as intents, one at a time on the IntentService worker thread.
 * LOAD reads a saved list and checks its age, EXPAND rebuilds the current list from string-array
 * resources, and SAVE writes it to a file, each ending in a broadcast. Progress and outcome are
 * kept as a PlaylistStatus in a field and in private preferences, so the static helpers can query
 * it from any context. The static currentPlaylist passes the list between requests. A CANCEL
 * intent, handled on the main thread in onStartCommand, sets flags the worker checks after each
 * step and stops the service.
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

public class Audio83079_PlaylistManager extends IntentService {

    /**
     * Names the private preferences file whose only key, STATUS, records the latest
     * PlaylistStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * One day in milliseconds (86,400,000). It is the default maximum age of a loaded list.
     */
    private static final long DAY_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Shared by every instance of this service and by outside callers through the static
     * accessors. Only a successful LOAD or EXPAND, or setCurrentPlaylist, changes it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by the worker thread and read on the main thread by onStartCommand and onDestroy.
     * volatile makes the latest task visible there.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Raised by CANCEL and never reset. Every LOAD or EXPAND handled afterwards by this same
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status for this instance. Error broadcasts and onDestroy read this
     * copy instead of the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio83079_PlaylistManager () {
        super(Audio83079_PlaylistManager.class.getSimpleName());
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null for a stale, missing, unreadable, failed or cancelled list. When the load ends
     * failed without throwing, the status is set to ERROR_LOADING; a cancelled one leaves the
     * status to the caller.
     */
    private Playlist loadPlaylist(String pastFilename, long maxAgeMillis) {
        Playlist result = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The current time is captured before the load, so a slow read does not make a
                // list look older.
                long now = System.currentTimeMillis();
                storage.load(this, pastFilename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long ageOfList = now - storage.timestamp;
                    // When maxAgeMillis is 0 or less, any saved time is accepted. Otherwise the
                    // age must lie between 0 and the limit. For example, with a limit of 3,600,000
                    // ms, a list saved 2 hours ago has age 7,200,000 and becomes STALE.
                    if (maxAgeMillis > 0 && (ageOfList < 0 || ageOfList > maxAgeMillis)) {
                        result = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfex) {
                result = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                result = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;

    }

    /**
     * Read the last saved PlaylistStatus from the PLAYLIST_MANAGER_PREFS_NAME preference
     * @param context Any context wrapper.
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                String statusName = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                // A stored name that is not a PlaylistStatus constant makes Enum.valueOf throw
                // IllegalArgumentException. An absent key leaves UNKNOWN.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves through a new PlaylistStorage wrapping the list. Success gives SAVED and a
     * PLAYLIST_SAVED broadcast with the filename. A null list, a null or empty filename, or an
     * IOException gives ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean hasError = false;
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                // Also reached from EXPAND right after EXPANDED, so the status must turn to SAVING
                // here. That is the state onDestroy checks before cancelling storage.
                setStatus(PlaylistStatus.SAVING);
                storage = new PlaylistStorage(playlist);
                if (storage != null) {
                    try {
                        storage.save(this, filename);
                        // The status is committed before sendBroadcast, so receivers reading the
                        // preference see SAVED.
                        setStatus(PlaylistStatus.SAVED);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                    catch (IOException ioex) {
                        ioex.printStackTrace();
                        hasError = true;
                    }
                }
            } else hasError = true;
        } else hasError = true;
        if (hasError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the preference is updated before the caller goes on to
     * broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the status before calling this. Null
     * filename or id extras are left out.
     */
    private void broadcastError(String filename, String resPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
        if (resPlaylistId != null) broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", resPlaylistId);
        sendBroadcast(broadcastIntent);
    }


    /**
     * Query the persisted status, so they answer even when the service is not running. They report
     * the last status written, which may come from a finished or destroyed instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus lastStatus = readStatus(context);
        return lastStatus == PlaylistStatus.LOADING || lastStatus == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus lastStatus = readStatus(context);
        return lastStatus == PlaylistStatus.SAVING || lastStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During SAVING the storage task is not touched. Any other pending or running storage task
        // is marked CANCELLED when the service is destroyed.
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on its single worker thread in the order intents arrived. Later
     * requests therefore see the currentPlaylist and status left by earlier ones.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist lastPlaylist;
            String lastFilename;
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING covers the whole load, so isLoadingOrExpanding is true until the outcome
                // is set.
                setStatus(PlaylistStatus.LOADING);
                String pastFilename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", DAY_MILLISECS);
                if (pastFilename != null && !"".equals(pastFilename)) {
                    Playlist loadedPlaylist = loadPlaylist(pastFilename, maxAgeMillis);
                    // Evaluated only once loadPlaylist returns, so a CANCEL received mid-load is
                    // reported as CANCELLED_LOADING even if a list was read. A cancelled expander
                    // from an earlier EXPAND in this instance also counts.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(pastFilename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the list. Stale, missing and failed
                            // loads leave the previous one in place.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", pastFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING. It carries ERROR_LOADING also
                        // when storage reported a failure without throwing.
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", pastFilename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Without a usable filename, no storage is created and the request fails as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(pastFilename, null);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the list left by a previous LOAD, EXPAND or setCurrentPlaylist. With none,
                // the request fails as ERROR_EXPANDING.
                lastPlaylist = currentPlaylist;
                String lastId = null;
                if (lastPlaylist != null) {
                    lastId = lastPlaylist.getId();
                    // Each array resource id must be present. The default 0 is not a valid
                    // resource id.
                    int filesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    lastFilename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only an empty filename rules out saving. A null filename lets the flag be
                    // read, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(lastFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // Records whether a CANCEL arrived before expanding. If so, the cancellation
                    // is broadcast at once and the later result block reports nothing.
                    boolean cancelReported = cancelled;
                    if (cancelReported) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, lastPlaylist.getId());
                    } else if (lastPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(lastPlaylist.getId(), lastPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander takes the current list's id, name and description
                                // plus the four arrays. Its built list replaces currentPlaylist
                                // only if no cancellation is seen afterwards.
                                expandedPlaylist = expander.setDescription(lastPlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Reports a result only when no early cancel was reported and the expander, if
                    // one was built, was not cancelled while building.
                    if (!cancelReported && (expander == null || !expander.isCancelled())) {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set and broadcast before the optional save, so a failed
                            // save still leaves the expanded list current and announced.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, lastFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, lastId);
                        }
                    } else if (!cancelReported) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, lastId);
                    }
                } else {
                    // No current list means nothing to expand. The ERROR broadcast then has no
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before the inputs are checked, so a null list still moves SAVING
                // to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                lastPlaylist = currentPlaylist;
                lastFilename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                savePlaylist(lastPlaylist, lastFilename);
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start request, so CANCEL takes effect while the worker
     * is still busy. The intent is still passed to super, which queues it; onHandleIntent does
     * nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.action.CANCEL".equals(action)){
                cancelled = true;
                // Marks storage cancelled even during a save. stopSelf then triggers onDestroy,
                // which repeats the cancellation checks.
                if (storage != null) storage.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
