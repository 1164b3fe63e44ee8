/*
 * Runs as a background IntentService that loads a stored playlist, expands the current playlist
 * with tracks from string-array resources, and saves it. It handles one queued LOAD, EXPAND or
 * SAVE intent at a time on its worker thread. Each step records a PlaylistStatus through
 * setStatus, which sets the volatile field and commits it to a private SharedPreferences file, so
 * the static readStatus, isLoading, isSaving and isExpanding can report progress to other
 * components. Results go out as broadcasts carrying the file name, the playlist id or the status
 * name. The loaded or expanded playlist lives in a static field shared across instances, and a
 * CANCEL reaches the worker through volatile fields set from onStartCommand.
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

public class Audio83060_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * setStatus is its only writer, so the field and the stored preference stay in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the storage task most recently created by loadPlaylist or savePlaylist, so CANCEL or
     * onDestroy on the main thread can mark it cancelled while the worker uses it.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Set only when an EXPAND creates an expander; CANCEL and onDestroy call cancel() on it, and a
     * later LOAD also drops its result if this expander is cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    private static Playlist currentPlaylist = null; // THIS IS SHARED BY PlaylistManager INSTANCES
    /**
     * Set by a CANCEL in onStartCommand; nothing here sets it back to false, so every later LOAD
     * or EXPAND this instance handles is reported as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audio83060_PlaylistManager() {
        super("Audio83060_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it was read and is young enough. Otherwise returns null with
     * status NOT_FOUND, STALE or ERROR_LOADING (also when the store failed), or with status
     * unchanged if the store was cancelled.
     */
    private Playlist loadPlaylist(String theFileName, long theMaxAge) {
        Playlist playlist = null;
        // The new store replaces any earlier one in the field, so CANCEL and onDestroy reach the
        // task now running.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // The time is taken before load, so the age does not include how long reading
                // took.
                long sNow = System.currentTimeMillis();
                playlistStore.load(this, theFileName);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = sNow - playlistStore.timestamp;
                    // A theMaxAge of zero or less turns the age check off. Example: with
                    // 86,400,000 and a timestamp 7,200,000 ms before sNow, age is 7,200,000 and
                    // the playlist is FRESH; a timestamp after sNow gives a negative age and
                    // STALE.
                    if (theMaxAge <= 0 || (age >= 0 && age <= theMaxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.isFailed()) {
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
     * Reads the status last committed by setStatus from this class's preferences file, giving
     * UNKNOWN if none was ever stored; valueOf throws IllegalArgumentException if the stored text
     * is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            pStatus = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return pStatus;
    }

    /**
     * Replaces the shared playlist that SAVE writes and EXPAND starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist under a non-empty file name. Otherwise, or when save throws
     * IOException, it ends with ERROR_SAVING and an ERROR broadcast carrying the file name. On
     * success the status goes from SAVING to SAVED and PLAYLIST_SAVED is broadcast.
     */
    private void savePlaylist(Playlist theCurrentPlaylist, String theFileName) {
        if (theCurrentPlaylist != null && theFileName != null && !"".equals(theFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the new task in the field exposes it to CANCEL; onDestroy leaves it alone
            // while the status is SAVING.
            playlistStore = new PlaylistStorage(theCurrentPlaylist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, theFileName);
                setStatus(PlaylistStatus.SAVED);
                Intent pmIntentBroadcast = new Intent();
                pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_SAVED");
                pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", theFileName);
                sendBroadcast(pmIntentBroadcast);
                // Returning here skips the error report below, which only invalid arguments or an
                // IOException reach.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(theFileName, null);
    }

    /**
     * commit() writes synchronously on the calling thread, so a readStatus call made after this
     * returns sees the new value.
     */
    private void setStatus(PlaylistStatus theStatus) {
        status = theStatus;
        SharedPreferences sharedPref = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current status, so callers set the failure status first; FILENAME
     * and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String theFileName, String thePlaylistId) {
        Intent pmIntentBroadcast = new Intent();
        pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.ERROR");
        pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (theFileName != null) {
            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", theFileName);
        }
        if (thePlaylistId != null) {
            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", thePlaylistId);
        }
        sendBroadcast(pmIntentBroadcast);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = readStatus(contextWrapper);
        return pStatus == PlaylistStatus.LOADING || pStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, and an EXPAND with SAVE_AFTER_EXPANDING does go on to save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = readStatus(contextWrapper);
        return pStatus == PlaylistStatus.SAVING || pStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store that is pending or running is marked cancelled unless the status is SAVING, so a
        // save in progress is left to finish; the expander is cancelled whenever it is pending or
        // running.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent theIntent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
        // EXPAND and SAVE never overlap within this service.
        if (theIntent != null) {
            final String action = theIntent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                String fileName = theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 86,400,000 ms, that is 24 hours; a caller can
                // pass zero or less to accept any age.
                long maxAge = theIntent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (fileName != null && !"".equals(fileName)) {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Even a playlist that loaded is dropped and reported as CANCELLED_LOADING if
                    // a CANCEL set the flag, or if the store or an earlier expander is marked
                    // cancelled.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            Intent pmIntentBroadcast = new Intent();
                            pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only after a successful load and
                            // before the broadcast, so receivers calling getCurrentPlaylist see
                            // it.
                            currentPlaylist = loadedPlaylist;
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(pmIntentBroadcast);
                        } else {
                            Intent pmIntentBroadcast = new Intent();
                            pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is NOT_FOUND, STALE or ERROR_LOADING.
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(pmIntentBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // A null or empty file name fails without touching storage; the ERROR
                    // broadcast omits FILENAME when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND takes the shared playlist as it stands, set by a successful LOAD, an
                // earlier EXPAND or setCurrentPlaylist; with none, it fails with an ERROR
                // broadcast that has no ids.
                Playlist thePlaylist = currentPlaylist;
                if (thePlaylist != null) {
                    String thePlaylistId = thePlaylist.getId();
                    int filesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs the flag and a name other than the empty
                    // string; a null name passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveExpandedPlaylist = !"".equals(fileName) && theIntent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    boolean cancelReported = false;
                    // A CANCEL that arrived before this point skips building; cancelReported stops
                    // the checks below from sending a second ERROR broadcast.
                    if (cancelled) {
                        cancelReported = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        thePlaylistId = thePlaylist.getId();
                        broadcastError(null, thePlaylistId);
                    } else if (thePlaylist != null) {
                        Resources rs = getResources();
                        if (rs != null) {
                            // The expander is stored in the field before build() runs, so a CANCEL
                            // or onDestroy during the build can cancel it.
                            playlistExpander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = rs.getStringArray(filesResId);
                                String[] titles = rs.getStringArray(titlesResId);
                                String[] descriptions = rs.getStringArray(descrResId);
                                String[] trackTypes = rs.getStringArray(typesResId);
                                expandedPlaylist = playlistExpander.setDescription(thePlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (cancelReported) {
                        // The cancel has already been reported above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thePlaylistId);
                    } else {
                        // A cancel during build() was handled above. Otherwise a non-null result
                        // becomes the shared playlist, is announced with its id, and is then saved
                        // if asked, moving the status on to SAVING and then SAVED or ERROR_SAVING.
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent pmIntentBroadcast = new Intent();
                                pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(pmIntentBroadcast);
                            }
                            if (saveExpandedPlaylist) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            // A null from build(), or a null Resources, ends as ERROR_EXPANDING
                            // with the playlist id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, thePlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again itself; with no current playlist or no file name
                // it ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore ACTION_CANCEL, should have been received by onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent theIntent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
        // so a CANCEL takes effect while a LOAD or EXPAND is still running. It sets the volatile
        // flag, marks the live store and expander cancelled, then calls stopSelf.
        if (theIntent != null) {
            final String action = theIntent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(theIntent, flags, startId);
    }
}
