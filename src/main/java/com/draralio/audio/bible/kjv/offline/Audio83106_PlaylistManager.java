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
 * An {@link IntentService} subclass that loads, expands and saves playlists in local storage
 * and reports the outcome of each request by broadcast.
 */
public class Audio83106_PlaylistManager extends IntentService {

    /**
     * A summary status of this service
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Handles storing / retrieving an externally serialized playlist in this app's local storage.
     */
    private volatile PlaylistStorage store;

    /**
     * Handles reconstructing internal data structures in a deserialized playlist using
     * string-array resources of this app.
     */
    private volatile PlaylistExpander expander;

    /**
     * A flag indicating whether an in-progress task has been cancelled
     */
    private volatile boolean cancelled;

    /**
     * The active playlist, if there is one
     */
    private static Playlist currentPlaylist;

    /*
     * Preferences
     */
    private static final String PACKAGE_NAME = "com.draralio.audio.bible.kjv.offline";
    /**
     * Together with PACKAGE_NAME this names the preference file
     * "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager". getStatus and setStatus
     * must build the same name, or reads fall back to UNKNOWN.
     */
    private static final String LCLASS_PLAYLIST_MANAGER = "Audio83106.PlaylistManager";
    /**
     * The status is stored under this key as the enum constant's name(). Renaming a PlaylistStatus
     * constant makes values stored earlier unreadable by getStatus.
     */
    private static final String LKEY_STATUS = "STATUS";

    /* 
     * Broadcasts
     */
    private static final String PLAYLIST_LOADED =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.ERROR";

    /*
     * Extras for broadcast messages
     */
    private static final String EXTRA_FILENAME =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the action and broadcast strings, the extra keys carry no Audio83106 prefix. Both
     * manager classes use the same keys.
     */
    private static final String EXTRA_STATUS =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * When this extra is absent, onHandleIntent uses 86400000 ms (24 × 60 × 60 × 1000).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * This is ignored when the filename extra is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /*
     * Custom actions
     */
    private static final String ACTION_LOAD =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.SAVE";
    /**
     * This action is handled in onStartCommand on the main thread, so it can reach a task already
     * running on the worker thread.
     */
    private static final String ACTION_CANCEL =
        "com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.CANCEL";
    
    /**
     * Loads the playlist at the location specified in the {@code Intent extra} passed to this
     * services {@link #onHandleIntent(Intent)}
     * 
     * @param filename the location of the playlist to be loaded
     * @param maxAgeMillis maximum age of the stored playlist in milliseconds; zero or less
     *  accepts any age
     * @return the deserialized playlist or {@code null} 
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        
        // A new storage is made for each load. onDestroy and onStartCommand reach the running load
        // only through this field, so it must be assigned before load starts.
        store = new PlaylistStorage();
        
        try {
            if (store != null) {
                //Read the stored playlist file
                long currentTime = System.currentTimeMillis();
                // The clock is read before loading, so time spent reading the file does not count
                // towards the age.
                store.load(this, filename);
                
                //Check if the file was modified more recently than the maximum allowed age
                if (!store.isCancelled() && !store.isFailed()) {
                    // With maxAgeMillis 86400000 and a timestamp 90000000 ms before currentTime,
                    // age is 90000000 and the playlist is STALE. A timestamp later than
                    // currentTime gives a negative age, which is also rejected when a limit is
                    // set.
                    long age = currentTime - store.timestamp;
                    boolean withinDeadline = true;
                    
                    if (maxAgeMillis > 0) {
                        withinDeadline = (age >= 0 && age <= maxAgeMillis);
                    }
                    
                    if (withinDeadline) {
                        // Only a fresh file is deserialized. A stale one returns null with status
                        // STALE.
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        }
        catch (FileNotFoundException xFileNotExist) {
            // FileNotFoundException is an IOException, so this catch must come before the general
            // one, or NOT_FOUND would never be set.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException xConnect) {
            xConnect.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        // If load was cancelled, no status is set here; the caller reports CANCELLED_LOADING.
        return result;
    }
    
    /**
     * Reads the current status of this service from persistent storage.
     * 
     * @param context by which resource is accessed 
     * @return the current status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This must use the same file name as setStatus. A key that was never written yields
        // UNKNOWN.
        SharedPreferences store = context.getSharedPreferences(
            PACKAGE_NAME + "." + LCLASS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (store != null && store.contains(LKEY_STATUS)) {
            String value = store.getString(LKEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant.
            result = PlaylistStatus.valueOf(value);
        }
        return result;
    }

    /**
     * Sets the playlist associated with this service
     * @param playlist the playlist to be associated
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so every instance of this class shares it and it outlives the
        // service within the process.
        currentPlaylist = playlist;
    }
    
    /**
     * Empty constructor.
     */
    public Audio83106_PlaylistManager() {
        // IntentService uses this name for its worker thread, where intents are handled one at a
        // time.
        super("Audio83106_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * A save in progress is left running so the file being written is not cut off. Loads and
     * expansions are cancelled.
     */
    @Override
    public void onDestroy() {
        //Cancel any executing tasks initiated by this service
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is written before validation, so isLoadingOrExpanding reports true
                // while the request runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                //Defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                Playlist playlist = null;
                // A null or empty filename ends the request with ERROR_LOADING. When it was null,
                // the error broadcast has no filename extra.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    
                    return;
                }
                    
                // Cancellation takes precedence over the result: a playlist that did load is
                // dropped and CANCELLED_LOADING is reported.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast is sent, so receivers
                            // calling getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // status is NOT_FOUND, STALE or ERROR_LOADING here.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                //Defaults to currently selected / executing playlist
                Playlist current = getCurrentPlaylist();
                
                //Important for broadcasts
                String playlistId = null;
                
                //Track data that is not stored with the playlist is rebuilt from string-array
                //resources whose ids are passed as extras
                Playlist playlist = null;
                if (current != null) {
                    playlistId = current.getId();
                    
                    // A missing id extra leaves 0, which Resources.getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns autosave off whatever the extra says.
                    final boolean autosave = 
                        ("".equals(filename)) ? 
                            false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    //Reconstitute the deserialized Playlist
                    if (!cancelled && current != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            //The expander starts from the current playlist's id and title
                            expander = new PlaylistExpander(current.getId(), current.getName());
                            if (expander != null) {
                                final String files[] = r.getStringArray(filesId);
                                final String titles[] = r.getStringArray(titlesId);
                                final String descriptions[] = r.getStringArray(descriptionsId);
                                final String trackTypes[] = r.getStringArray(trackTypesId);
                                
                                //Initialize the array of resource entries
                                playlist = expander.setDescription(current.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    //Was it cancelled?
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        playlist = null;
                        
                        return;
                    }
                    
                    // A cancel that arrives while the playlist is being built takes precedence
                    // over any playlist built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            //This is now the active playlist for this application
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        
                        //Save the expanded playlist back to disk?
                        if (autosave) {
                            // Saving runs after the EXPANDED broadcast, so the status moves on to
                            // SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist, the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                
                // This saves the playlist last published by a load or expansion. If none exists,
                // savePlaylist reports ERROR_SAVING.
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread as each intent arrives, while onHandleIntent runs later on the
     * worker thread. Cancelling here reaches a task already in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Sets the cancelled flag, cancels any running task and stops the service
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                
                stopSelf();
            }
        }
        
        // The cancel intent is still queued and reaches onHandleIntent, which does nothing with
        // it.
        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Convenience method to get the active playlist.
     * @return the active playlist or null, if none
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Helper to serialize a playlist to local storage and broadcast either a success or error
     * message with various extras describing the outcome.
     * 
     * @param playlist to be saved
     * @param filename where the playlist will be saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            
            store = new PlaylistStorage(playlist);
            if (store == null) {
                return;
            }
            
            try {
                //Write the playlist to the given file
                store.save(this, filename);
                
                //Broadcast success
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                
                // Returning here keeps the success path from reaching the error broadcast below.
                return;
            }
            catch (IOException xConnect) {
                xConnect.printStackTrace();
            }
        }
        
        //Somehow we failed to save the playlist
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Helper to set the current status of this service.
     * 
     * @param status the current status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read
        // it.
        this.status = status;
        SharedPreferences store = getSharedPreferences(
            PACKAGE_NAME + "." + LCLASS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putString(LKEY_STATUS, status.name());
                // commit writes synchronously, so a getStatus call from another component right
                // after this sees the new value.
                editor.commit();
            }
        }
    }
    
    /**
     * Helper to broadcast a message indicating an error with a
     * subset of extras that describe the exception.
     * 
     * @param filename which file is the source of the error 
     * @param playlistId which playlist failed to be processed
     */
    private void broadcastError(String filename, String playlistId) {
        // This reports the status field, so callers must call setStatus before it.
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Checks whether this service is expanding a playlist.
     * 
     * @param context in which the check is made
     * @return true if the persisted status is expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reads the stored status, not the field, so it needs no service instance and
        // reflects whatever setStatus last wrote.
        PlaylistStatus current = getStatus(context);
        return current == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether this service is loading or expanding a playlist.
     * 
     * @param context in which the check is made
     * @return true if this service is either loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = getStatus(context);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Checks whether this service is saving or expanding a playlist.
     * 
     * @param context in which the check is made
     * @return true if this service is either saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = getStatus(context);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

}
