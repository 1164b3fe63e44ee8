/*
 * Handles playlist load, expand and save requests in sequence on an IntentService worker thread
 * and announces each outcome with a broadcast. A load reads a stored playlist and keeps it only
 * when its timestamp is within a maximum age. An expand rebuilds the shared current playlist from
 * four string-array resources, and a save writes that playlist to a named file. The static current
 * playlist connects the steps: load and expand put their result there before broadcasting, and
 * expand and save read it, so an expand needs a prior successful load or a setCurrentPlaylist
 * call. Each status change is committed to a private preferences file, and cancel requests are
 * handled in onStartCommand on the main thread instead of waiting in the queue.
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
 * Intents are processed one after another, so the instance fields describe at most one running job
 * plus the cancel flag set from the main thread.
 */
public class Audio83075_PlaylistManager extends IntentService {

  /**
   * Action strings include the class-specific segment and so differ from those of
   * Audio83074_PlaylistManager; the extras keys below lack it and are the same in both classes.
   */
  private static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.action.CANCEL";
  /**
   * Every outgoing broadcast carries CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED also put the
   * status name in EXTRA_STATUS.
   */
  private static final String ACTION_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager.broadcast.ERROR";
  private static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
  /**
   * Optional load extra; without it the load uses one day, 24 * 60 * 60 * 1000 = 86,400,000 ms,
   * and zero or a negative value disables the age check.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * Expand extras holding four string-array resource IDs, handed to setTracks as files, titles,
   * descriptions, track types; a missing extra reads as 0.
   */
  private static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Looked at only when EXTRA_FILENAME is not the empty string; the file name is then the save
   * target.
   */
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static and therefore shared by all instances in the process without a lock; load and expand
   * write it on the worker thread, and setCurrentPlaylist writes it from any caller.
   */
  private static Playlist currentPlaylist;

  /**
   * In-memory copy of the last status written to preferences, which broadcastError reports without
   * reading the file again.
   */
  private volatile PlaylistStatus status;
  /**
   * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
   * nothing here resets it, so it stays set for the life of this service instance.
   */
  private volatile boolean cancelRequested;
  /**
   * Each load and each save replaces it, so it points at the latest storage job, which onDestroy
   * and a cancel mark as cancelled.
   */
  private volatile PlaylistStorage playlistStore;
  private volatile PlaylistExpander expander;

  /**
   * Returns the stored playlist only when it loaded and is fresh. Otherwise it returns null with
   * status NOT_FOUND, STALE or ERROR_LOADING, the last also when the store ended failed without
   * throwing, or still LOADING when the store ended cancelled.
   */
  private Playlist loadPlaylist(String strFilename, long lMaxAgeMilliSecs) {
    Playlist playlist = null;
    // load playlist from a file
    playlistStore = new PlaylistStorage();
    if (playlistStore != null) {
      try {
        // Time is read before loading so the age counts from the start of the request, not the end
        // of the read.
        long lCurrentTime = System.currentTimeMillis();
        playlistStore.load(this, strFilename);
        if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
          long lAge = lCurrentTime - playlistStore.timestamp;
          // Example: with the default 86,400,000 ms and a file stamped 90,000,000 ms ago the
          // status is STALE; a timestamp in the future gives a negative age, also STALE.
          if (lMaxAgeMilliSecs <= 0 || (lAge >= 0 && lAge <= lMaxAgeMilliSecs)) {
            playlist = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistStore.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException notFoundEx) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioEx) {
        ioEx.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  public Audio83075_PlaylistManager() {
    // The name is used for the IntentService worker thread; UNKNOWN stays in memory only until the
    // first setStatus writes preferences.
    super(Audio83075_PlaylistManager.class.getSimpleName());
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Key of the status entry in this class's own preferences file, written by setStatus and read by
   * readStatus.
   */
  private static final String STATUS = "STATUS";

  /**
   * Gives UNKNOWN when no status was ever written; valueOf throws IllegalArgumentException if the
   * stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS)) {
      playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }

  /**
   * Lets a caller supply the playlist a later expand or save will use, with no load first.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    Audio83075_PlaylistManager.currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return Audio83075_PlaylistManager.currentPlaylist;
  }

  /**
   * On success it broadcasts PLAYLIST_SAVED with the file name and returns early; a null playlist,
   * a null or empty name, or an IOException all reach ERROR_SAVING and an ERROR broadcast, which
   * includes the file name when it is not null.
   */
  private void savePlaylist(Playlist playlist, String strFilename) {
    if (playlist != null && strFilename != null && !"".equals(strFilename)) {
      setStatus(PlaylistStatus.SAVING);
      // persist playlist to the given file
      playlistStore = new PlaylistStorage(playlist);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, strFilename);
          setStatus(PlaylistStatus.SAVED);
          Intent messageOut = new Intent();
          messageOut.setAction(ACTION_PLAYLIST_SAVED);
          messageOut.addCategory(Intent.CATEGORY_DEFAULT);
          messageOut.putExtra(EXTRA_FILENAME, strFilename);
          sendBroadcast(messageOut);
          return;
        }
        catch (IOException ioEx) {
          ioEx.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(strFilename, null);
  }

  /**
   * commit is synchronous, so the status is on file before any broadcast sent after it, and a
   * receiver calling readStatus sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83075.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(STATUS, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status field, so callers must set the status first; file name and playlist
   * ID are added only when not null.
   */
  private void broadcastError(String strFilename, String strPlaylistId) {
    Intent messageOut = new Intent();
    messageOut.setAction(ACTION_ERROR);
    messageOut.addCategory(Intent.CATEGORY_DEFAULT);
    messageOut.putExtra(EXTRA_STATUS, status.name());
    if (strFilename != null) {
      messageOut.putExtra(EXTRA_FILENAME, strFilename);
    }
    if (strPlaylistId != null) {
      messageOut.putExtra(EXTRA_PLAYLIST_ID, strPlaylistId);
    }
    sendBroadcast(messageOut);
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    boolean bResult = (playlistStatus == PlaylistStatus.EXPANDING);
    return bResult;
  }

  /**
   * EXPANDING counts as loading, and isSaving also counts it, since an expand may finish with a
   * save.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    boolean bResult = (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    return bResult;
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    boolean bResult = (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    return bResult;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * The storage job is marked cancelled only when status is not SAVING, so an ongoing save can
   * finish; a pending or running expander is cancelled regardless.
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING && playlistStore != null) {
      if (playlistStore.isPending() || playlistStore.isRunning()) {
        playlistStore.state = TaskState.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time; load, expand and save each set a starting
   * status and finish with a broadcast for the outcome, with a second one when an expand also
   * saves.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist = null;
    if (intent == null) return;
    final String strAction = intent.getAction();
    // if action is load playlist
    if (ACTION_LOAD.equals(strAction)) {
      setStatus(PlaylistStatus.LOADING);
      // get the parameters
      String strFilename = intent.getStringExtra(EXTRA_FILENAME);
      long lMaxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 24 * 60 * 60 * 1000);
      if (strFilename != null && !"".equals(strFilename)) {
        // try to load playlist from persistent store
        playlist = loadPlaylist(strFilename, lMaxAgeMilliSecs);
        // A cancel takes priority over the result: a playlist that loaded is discarded and not
        // published if a cancel was seen meanwhile.
        if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(strFilename, null);
        } else if (playlist != null) {
          if (playlist != null) {
            Intent messageOut = new Intent();
            messageOut.setAction(ACTION_PLAYLIST_LOADED);
            messageOut.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before broadcasting so a receiver calling getCurrentPlaylist gets the newly
            // loaded playlist.
            currentPlaylist = playlist;
            messageOut.putExtra(EXTRA_FILENAME, strFilename);
            sendBroadcast(messageOut);
          }
        } else {
          // Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS tells receivers
          // whether the file was missing, stale or failed, or LOADING after a cancelled store.
          Intent messageOut = new Intent();
          messageOut.setAction(ACTION_PLAYLIST_NOT_LOADED);
          messageOut.addCategory(Intent.CATEGORY_DEFAULT);
          messageOut.putExtra(EXTRA_STATUS, status.name());
          messageOut.putExtra(EXTRA_FILENAME, strFilename);
          sendBroadcast(messageOut);
        }
      } else {
        // A null or empty file name is refused before any storage object exists.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(strFilename, null);
      }
    }
    // if action is expand playlist
    else if (ACTION_EXPAND.equals(strAction)) {
      setStatus(PlaylistStatus.EXPANDING);
      // get the parameters
      Playlist playlist0 = currentPlaylist;
      // With no current playlist the expand fails immediately with ERROR_EXPANDING and an ERROR
      // broadcast without an ID.
      if (playlist0 != null) {
        String strPlaylistId = playlist0.getId();
        String strFilename = null;
        boolean bSaveAfterExpanding = false;
        int nfilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int ntitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int n_ResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int ntrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        strFilename = intent.getStringExtra(EXTRA_FILENAME);
        // A null name passes this test, so a null name with the save flag set goes to savePlaylist
        // and ends in ERROR_SAVING; an empty name keeps the flag false and skips saving.
        if (!"".equals(strFilename)) {
          bSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (!bSaveAfterExpanding) {
            strFilename = null;
          }
        }
        // A cancel seen before building is reported here; the status check after the build depends
        // on this to avoid reporting it twice.
        if (cancelRequested) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist0.getId());
          playlist0 = null;
        } else if (playlist0 != null) {
          Resources res = getResources();
          if (res != null) {
            // Held in the field so a cancel from onStartCommand or onDestroy can reach this
            // expander during build.
            expander = new PlaylistExpander(playlist0.getId(), playlist0.getName());
            if (expander != null) {
              String[] files_res_id = res.getStringArray(nfilesResId);
              String[] titles_res_id = res.getStringArray(ntitlesResId);
              String[] descriptions_res_id = res.getStringArray(n_ResId);
              String[] track_types_res_id = res.getStringArray(ntrackTypesResId);
              // The expander gets the source ID and name, the source description, then the four
              // arrays in the same order as their extras.
              Playlist expanded = expander.setDescription(playlist0.getDescription())
                      .setTracks(files_res_id, titles_res_id, descriptions_res_id, track_types_res_id)
                      .build();
              playlist0 = expanded;
            } else {
              playlist0 = null;
            }
          } else {
            playlist0 = null;
          }
        } else {
          playlist0 = null;
        }
        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
          // The cancellation before expanding has already been reported.
        } else if (expander != null && expander.isCancelled()) {
          // A cancel during the build overrides whatever build returned.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, strPlaylistId);
        } else if (playlist0 != null) {
          setStatus(PlaylistStatus.EXPANDED);
          if (playlist0 != null) {
            Intent messageOut = new Intent();
            messageOut.setAction(ACTION_PLAYLIST_EXPANDED);
            messageOut.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is replaced before its ID goes out, so receivers read the
            // expanded one.
            currentPlaylist = playlist0;
            messageOut.putExtra(EXTRA_PLAYLIST_ID, playlist0.getId());
            sendBroadcast(messageOut);
          }
          // if we are told to save after expanding then save the expanded playlist
          if (bSaveAfterExpanding) {
            // The save comes after the EXPANDED broadcast, so status then moves to SAVING and on
            // to SAVED or ERROR_SAVING.
            savePlaylist(playlist0, strFilename);
          }
        } else {
          // Reached when resources or the expander were missing or build returned null.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, strPlaylistId);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    // if action is save playlist
    else if (ACTION_SAVE.equals(strAction)) {
      // savePlaylist sets SAVING again for valid input; with no current playlist or no file name
      // it reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    }
    // if action is cancel; handled in onStartCommand
    else if (ACTION_CANCEL.equals(strAction)) {
    }

  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel acts while the worker is
   * still busy with an earlier intent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String strAction = intent.getAction();
      if (ACTION_CANCEL.equals(strAction)) {
        cancelRequested = true;
        if (playlistStore != null) {
          // The storage state is set directly; how a running load responds depends on
          // PlaylistStorage.
          playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // stopSelf asks the system to stop the service, leading to onDestroy; the cancel intent is
        // still handed to super below.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
