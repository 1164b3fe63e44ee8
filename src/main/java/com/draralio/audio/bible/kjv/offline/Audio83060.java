/*
 * Playlist screen for a fixed set of tracks named in resource arrays. It shows the playlist in a
 * list and drives a separate audio service with start-service intents, while a cache service
 * handles downloads and per-track progress. onStart binds both services and registers three
 * broadcast receivers; onStop saves an expandable playlist, then unbinds and unregisters them. An
 * expandable playlist arrives asynchronously from the playlist manager service, while a plain one
 * is built in onCreate. The receiver and connection classes write this class's package-private
 * fields, and canSeek() decides whether the service plays this screen's playlist, which gates
 * seeking, controls and broadcast handling.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio83060 extends SherlockListActivity implements View.OnClickListener {
  private static boolean autoPlayEnabled = true;
  private static HomeAsUpHelper themeHelper;

  static {
    // Shared by every instance, created once when the class loads, and consulted in onCreate for
    // the home-as-up setting.
    themeHelper = new HomeAsUpHelper();
  }

  /** Theme support */
  int themeStyle = -1;

  /** The playback type */
  private PlayerType playbackType = PlayerType.STREAM;

  /** Status toast */
  private Toast statusToast = null;

  /**
   * Inflated when dialog 2 is created, then read by onPrepareDialog and onSaveInstanceState; null
   * until then.
   */
  private View trackInfoView;

  /** Audio service support */
  AudioService audioService;
  /**
   * Null until the cache connection supplies it. Every use here checks for null, and downloads and
   * deletes fall back to start-service intents.
   */
  AudioCacheService cacheService;
  /**
   * Each receiver field is non-null exactly while that receiver is registered, from onStart until
   * onStop.
   */
  private Audio83060$AudioServiceReceiver audioServiceReceiver;
  private Audio83060$SetRingtoneReceiver ringtoneReceiver;
  private Audio83060$PlaylistManagerReceiver playlistManagerReceiver;
  
  /** Playlist */
  Playlist playlist;
  /**
   * When true, the next bindListAdapter call with a service present may start track 0, and then
   * clears it.
   */
  boolean needsInitialSync;
  /**
   * True when the track resources must be expanded by the playlist manager; it decides whether
   * onStop saves and onRestart reloads.
   */
  private boolean playlistExpandable;

  /** Audio service connection flags */
  boolean serviceBound = false;
  /**
   * The bound and requested flags together decide whether onStop calls unbindService, so a bind
   * that was requested but never connected still gets unbound.
   */
  boolean cacheBound;
  private boolean cacheBindRequested = false;
  /**
   * Stops onStart and playTrack from binding a second time before the connection reports back.
   */
  private boolean bindRequested = false;

  /** Service connections */
  private ServiceConnection audioConnection = new Audio83060AudioServiceConnection(this);
  /**
   * Both connections live as long as the activity, so unbindService receives the same instance
   * that bindService was given.
   */
  private ServiceConnection cacheConnection = new Audio83060CacheServiceConnection(this);
  
  /** Audio playback context menu options */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  
  boolean busy = false;
  
  /** Handler for UI tasks */
  private final Handler uiHandler = new Handler();
  
  /** Activity state saving / restoring */
  private boolean retainingConfig;
  /**
   * Holds the list's scroll state from onRestoreInstanceState until onResume applies and clears
   * it.
   */
  private Parcelable listState;
  /**
   * Scroll offset of the info dialog's description, written in onSaveInstanceState and read back
   * in onCreate.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  /**
   * Shown as the description section of dialog 2 and saved under the TrackInfoDescription key.
   */
  String trackInfoPath;
  /**
   * Item whose info is being fetched; it is saved as GettingTrackInfo, so a recreated activity
   * knows a lookup was under way.
   */
  AudioItem trackInfoItem;
  /**
   * Running info lookup, cancelled in onDestroy.
   */
  Cancelable trackInfoTask;
  /**
   * Gates whether onPrepareDialog fills dialog 2's views.
   */
  boolean showingTrackInfo;
  
  /** Offset for list indexes */
  private int indexOffset;
  
  /** UI components */
  private MenuItem refreshItem;
  /**
   * refreshInProgress remembers a spinner requested before the action-bar item existed, so
   * onCreateOptionsMenu can show it later; needRefreshAction decides whether the refresh item is
   * kept at all.
   */
  private boolean refreshInProgress;
  private boolean needRefreshAction;
  
  /** Audio player controls */
  private TextView trackTitle;
  /**
   * The control views are looked up lazily on first use and stay null if the layout lacks them.
   */
  TextView timeCurrent;
  private TextView timeTotal;
  /**
   * Dropped in onStop, then looked up again by refreshSeekBar or the Stopped broadcast.
   */
  SeekBar seekBar;
  private ImageView albumArt;
  private ImageButton playButton;
  private ImageButton pauseButton;
  
  /** Current track description */
  String statusText;
  
  /** Screen orientation management */
  private int rotation = -1;
  
  /** Background task cancelled on stop */
  private Audio83060CacheRefreshTask downloadTask;

/** Generates track information */
private String describeTrack(AudioItem item) {
    // Builds "title (artist, album, year)" from only the non-empty parts. For example, title T, an
    // empty artist, album B and year Y give "T (B, Y)", and with none of the three it is just "T".
    // When the item asks for it, the URI is appended after a space; without a title, the bare URI
    // is used.
    String description;
    if ((item != null) && ((description = item.getTitle()) != null) && (description.length() > 0)) {
      String playWhenCached = item.getArtist();
      String autoDownload = item.getAlbum();
      String downloadWhenFetched = item.getYear();
      boolean hasPWC = (playWhenCached != null) && (playWhenCached.length() > 0);
      boolean hasAD = (autoDownload != null) && (autoDownload.length() > 0);
      boolean hasDWF = (downloadWhenFetched != null) && (downloadWhenFetched.length() > 0);
      if (hasPWC || hasAD || hasDWF) {
        description += " (";
        if (hasPWC) {
          description += playWhenCached;
          if (hasAD) {
            description += ", " + autoDownload;
          }
          if (hasDWF) {
            description += ", " + downloadWhenFetched;
          }
        } else if (hasAD) {
          description += autoDownload;
          if (hasDWF) {
            description += ", " + downloadWhenFetched;
          }
        } else if (hasDWF) {
          description += downloadWhenFetched;
        }  
        description += ")";
      }
      if (item.shouldShowUri()) {
        // description already holds a non-empty title here, so the separating space is always
        // added.
        if (description.length() > 0) {
          description += " ";
        }
        description += item.getUri();
      }
    } else if ((item != null) && ((description = item.getUri()) != null) && (description.length() > 0)) {
      description = item.getUri();
    } else {
      description = "";
    }
    // A non-empty description goes through the listening_to format string; an empty one gives ""
    // so the caller falls back to the app title.
    return description.length() > 0 ? getString(R.string.listening_to, description) : "";
}

/** Set as ringtone, notification, or alarm sound */
private void setAsSound(int index, int soundType) {
  // Setting a sound needs mounted external storage, a playlist and a valid index, and each failure
  // is reported by its own long toast.
  String state = Environment.getExternalStorageState();
  if (Environment.MEDIA_MOUNTED.equals(state)) {
    if (playlist != null) {
      AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
      if (item != null) {
        // Live streams are refused. A ringtone on a device without telephony is refused too, but
        // notification and alarm sounds are allowed there.
        if (item.getType().isLiveStream()) {
          // ringtoneTypeName throws IllegalArgumentException for any type other than ringtone,
          // notification or alarm.
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
        } else if (hasTelephony() || (soundType != RingtoneManager.TYPE_RINGTONE)) {
          // Just send off the intent and let everything proceed asynchronously
          Intent setter = new Intent(this, SetRingtoneService.class);
          setter.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
          setter.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
          setter.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(setter);
        } else {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  } else {
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
  }
}

/** Request playlist */
private void requestPlaylistLoad(long maxAgeMilliSecs) {
  // Send off the request and let everything proceed asynchronously
  Intent load = new Intent("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.LOAD", null, this, Audio83060_PlaylistManager.class);
  // savePlaylist and expandPlaylist use the same file name, so load, save and expansion all share
  // one playlist file.
  load.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83060_playlist.json");
  load.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
  startService(load);
}

/** Binds the list adapter */
void bindListAdapter(ListView list) {
  // A null list view makes the whole call a no-op, including the initial sync.
  if (list == null) {
    return;
  }
  // The first call creates the adapter; later calls only repoint it, so the list view keeps the
  // same adapter instance.
  if (getListAdapter() == null) {
    setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83060));
  } else {
    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    if (adapter != null) {
      adapter.setPlaylist(playlist);
    }
  }
  // Restores the scroll position saved by saveListPosition, defaulting to the top (row 0, offset
  // 0).
  SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
  if (prefs != null) {
    int listIndex = prefs.getInt("listIndex", 0);
    int listTop = prefs.getInt("listTop", 0);
    ListView audioList = getListView();
    audioList.setSelectionFromTop(listIndex, listTop);
  }
  // Starts track 0 only when the service is idle, or preparing a different playlist. A service
  // already playing or paused keeps its track.
  if (needsInitialSync && (playlist != null) && (audioService != null)) {
    boolean canSeek = playlist.isSamePlaylist(audioService.getPlaylist());
    if (audioService.isIdle() ||
        (!audioService.isPrepared() && !canSeek)) {
      playTrack(0);
    }
    // Cleared whether or not a track was started, so the sync happens at most once each time the
    // flag is set.
    needsInitialSync = false;
  }
}

/** Update shuffle indicator */
void updateShuffleIndicator(PlayOrder order) {
  // Unknown orders fall back to the shuffle-off icon, and a layout without the indicator skips the
  // update.
  ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
  if (indicator != null) {
    switch (order) {
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      break;
      case SHUFFLE:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
      break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      break;
    }
  }
}

/** Set shuffle mode */
private void setShuffleMode(PlayOrder mode, String toastText) {
  // Set up local playlist
  if (playlist != null) {
    // Shuffling the local list first lets the check below skip reshuffling a service list that
    // already has the same order.
    playlist.setPlayOrder(mode);
    if (mode == PlayOrder.SHUFFLE) {
      playlist.shuffle();
    }
  }

  // Set up remote playlist
  Playlist remotePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
  if (remotePlaylist != null) {
    remotePlaylist.setPlayOrder(mode);
    if (mode == PlayOrder.SHUFFLE) {
      if ((playlist == null) || (!(remotePlaylist.hasSameOrder(playlist)))) {
        remotePlaylist.shuffle();
      }
    }
  }

  // Update indicator
  updateShuffleIndicator(mode);
  
  // Save preference
  SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
  if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
      editor.putString("PLAYLIST_MODE", mode.name());
      editor.commit();
    }
  }
  
  // Show the toast
  if ((toastText != null) && (toastText.length() > 0)) {
    showToast(toastText);
  }
}

/** Update repeat indicator */
void updateRepeatIndicator(RepeatMode mode) {
  // Unknown modes show the repeat-off icon.
  ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
  if (indicator != null) {
    switch (mode) {
      case OFF:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      break;
      case ONE_TRACK:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
      break;
      case ALL_TRACKS:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
      break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      break;
    }
  }
}

/** Set repeat mode */
private void setRepeatMode(RepeatMode mode, String toastText) {
  // Unlike shuffle, the repeat mode is set on the service directly and also on the local playlist.
  if (audioService != null) {
    audioService.setRepeatMode(mode);
  }
  if (playlist != null) {
    playlist.setRepeatMode(mode);
  }
  updateRepeatIndicator(mode);
  
  // Save preference
  SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
  if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
      editor.putString("REPEAT_MODE", mode.name());
      editor.commit();
    }
  }

  // Show the toast
  if ((toastText != null) && (toastText.length() > 0)) {
    showToast(toastText);
  }
}

/** Show a toast */
private void showToast(String statusText) {
  if ((statusText != null) && (statusText.length() > 0)) {
    // One Toast is created lazily and reused, so successive messages update its text instead of
    // creating a new toast each time.
    if (statusToast == null) {
      statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
    if (statusToast != null) {
      statusToast.setText(statusText);
      statusToast.show();
    }
  }
}

/** Update play / pause buttons */
void updatePlayPauseButtons(boolean isPlaying) {
  // A playing service counts only when it plays this screen's playlist; otherwise the play button
  // shows. When both buttons exist, exactly one of play and pause is visible.
  isPlaying = isPlaying && canSeek();
  if (playButton == null) {
    playButton = (ImageButton)findViewById(R.id.play);
  }
  if (playButton != null) {
    if (isPlaying) {
      playButton.setVisibility(View.GONE);
    } else {
      playButton.setVisibility(View.VISIBLE);
    }
  }
  if (pauseButton == null) {
    pauseButton = (ImageButton)findViewById(R.id.pause);
  }
  if (pauseButton != null) {
    if (isPlaying) {
      pauseButton.setVisibility(View.VISIBLE);
    } else {
      pauseButton.setVisibility(View.GONE);
    }
  }
}

/** Determine if the given track is in the audio cache */
boolean isCached(String uri) {
  // True only with a bound cache service, a non-empty URI, and an existing file at the path the
  // service maps that URI to.
  return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getFilePath(uri)).exists();
}

/** Play track */
void playTrack(int index) {
  if (playlist != null) {
    // The local index moves first, so the playlist handed to the service below already points at
    // the chosen track.
    playlist.setCurrentIndex(index);
  }
  
  // Assumes bindListAdapter has already installed an adapter.
  Object selectedObject = getListAdapter().getItem(index);
  // A null adapter item leaves selection null and sends nothing to the service, although the local
  // index has already changed.
  AudioItem selection = (selectedObject != null) ? (AudioItem)selectedObject : null;
  if ((selection != null) && (audioService != null)) {
    audioService.setPlaylist(playlist);
    // reset and setAutoPlay(false) come before the play intent whenever the service gets a new
    // playlist here; the same pairing recurs in the context-menu handlers.
    audioService.reset();
    audioService.setAutoPlay(false);
    Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    svc.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
    startService(svc);
    // Clearing trackTitle makes refreshSeekBar look the view up again and set the title from the
    // service's now-playing text.
    trackTitle = null;
    // With no bound service, the same intent is used to bind, and the seek bar is not refreshed
    // here.
    if (serviceBound == false) {
      bindRequested = true;
      bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      refreshSeekBar();
    }
  }
}

/** Hand the given playlist to the audio service, keeping its current track */
void syncServicePlaylist(Playlist newPlaylist) {
  // Hands newPlaylist to the service. When the service plays the same list, its current track and
  // playback state carry over. If the service's list is identical to this screen's playlist, only
  // the state is copied. A service playlist for a different list returns early, with no change at
  // all. A service with no playlist just receives newPlaylist.
  if ((audioService != null) && (newPlaylist != null)) {
    Playlist remotePlaylist = audioService.getPlaylist();
    if (remotePlaylist != null) {
      if (!remotePlaylist.isIdentical(playlist)) {
        if (!remotePlaylist.isSamePlaylist(newPlaylist)) {
          return;
        }
        int index = remotePlaylist.getCurrentIndex();
        // The service's index is trusted only while it points at the item the service reports as
        // current in the new list. Otherwise that item is searched for in the new list, first as
        // an item and then by URI; with no current item the index is -1.
        if ((index == -1) || !AudioItem.isSameItem(newPlaylist.getItem(index), audioService.getCurrentItem())) {
          AudioItem currentTrack = audioService.getCurrentItem();
          if (currentTrack != null) {
            // For example, the service was on index 4, but the new list inserted a track before
            // it: item 4 no longer matches, indexOf finds the track at 5, and 5 becomes current.
            index = newPlaylist.indexOf(currentTrack);
            if (index == -1) {
              index = newPlaylist.indexOfUri(currentTrack.getUri());
            }
          } else {
            index = -1;
          }
        }
        // An item missing from the new list leaves -1, so the new list's own current index stands.
        if (newPlaylist.isValidIndex(index)) {
          newPlaylist.setCurrentIndex(index);
        }
      }
      newPlaylist.setState(audioService.getState());
    }
    audioService.setPlaylist(newPlaylist);
    audioService.reset();
  }
}

/** Set total time text */
private void setTotalTime(String timeString) {
  if (timeTotal == null) {
    timeTotal = (TextView)findViewById(R.id.time_total);
  }
  if (timeTotal != null) {
    timeTotal.setText(timeString);
  }
}

/** Get ringtone type name */
private String ringtoneTypeName(int ringtoneType) {
  switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
      return getString(R.string.alarm_sound);
    default:
      // The callers here pass only the three RingtoneManager types.
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  }
}

/** Set current time text */
void setCurrentTime(String timeString) {
  if (timeCurrent == null) {
    timeCurrent = (TextView)findViewById(R.id.time_current);
  }
  if (timeCurrent != null) {
    timeCurrent.setText(timeString);
  }
}

/** Set the track title */
final void setTrackTitle(String titleText) {
  // statusText is updated even when the view is missing, because the receiver compares it with the
  // no-track string and onSaveInstanceState saves it.
  statusText = titleText;
  
  if (trackTitle == null) {
    trackTitle = (TextView)findViewById(R.id.track_title);
  }
  if (trackTitle != null) {
    trackTitle.setText(titleText);
  }
}
/** Expand playlist */
final void expandPlaylist() {
  // Builds a playlist for the asset folder with the stored modes but without tracks, unlike
  // onCreate, and publishes it as the manager's current playlist. It then asks the manager to fill
  // it from the four track resource arrays and save the result. The spinner runs until the
  // receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
  Intent svc = new Intent("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83060_PlaylistManager.class);
  PlaylistExpander p = new PlaylistExpander(this);

  Playlist expanded = p.setPath("Audio83060/playlist_513004_530702_83060")
                       .setSource(PlaylistSource.AUTOMATIC)
                       .setPlayOrder(getShuffleMode())
                       .setRepeatMode(getRepeatMode())
                       .setOwner(getClass().getName())
                       .build();
  
  if (expanded != null) {
    Audio83060_PlaylistManager.setCurrentPlaylist(expanded);
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83060_track_files);
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83060_track_titles);
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83060_track_descriptions);
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83060_track_types);
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83060_playlist.json");
    svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(svc);
    showRefreshProgress();
  } else {
    // If the builder returns null, the list is bound to whatever playlist this screen already has,
    // which may be null.
    Toast.makeText(Audio83060.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    bindListAdapter(getListView());
  }
}

/** Get repeat mode */
final RepeatMode getRepeatMode() {
  // Restore preference
  RepeatMode mode = null;
  // valueOf never returns null, so mode stays null only when prefs is null; the playlist's mode,
  // then the service's mode, then OFF are used in that order. A stored name that is not a
  // RepeatMode throws IllegalArgumentException.
  SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
  if (prefs != null) {
    mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }
  if (mode == null) {
    if (playlist != null) {
      mode = playlist.getRepeatMode();
    } else if (audioService != null) {
      mode = audioService.getRepeatMode();
    } else {
      mode = RepeatMode.OFF;
    }
  }
  return mode;
}

/** Get shuffle mode */
final PlayOrder getShuffleMode() {
  // Restore preference
  PlayOrder mode = null;
  // Same lookup as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default.
  SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
  if (prefs != null) {
    mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
  }
  if (mode == null) {
    if (playlist != null) {
      mode = playlist.getPlayOrder();
    } else if (audioService != null) {
      mode = audioService.getPlayOrder();
    } else {
      mode = PlayOrder.SEQUENTIAL;
    }
  }
  return mode;
}

/** Save list position */
private void saveListPosition() {
  // Save list index
  int listIndex = getListView().getFirstVisiblePosition();
  View v = getListView().getChildAt(0);
  // An empty list has no child, so the offset defaults to 0.
  int listTop = ((v == null) ? 0 : v.getTop());

  // Save
  SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
  if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
      editor.putInt("listIndex", listIndex);
      editor.putInt("listTop", listTop);
      if (playlist != null) {
        editor.putString("playerState", playlist.getState().name());
        editor.putInt("currentTrack", playlist.getCurrentIndex());
      }
      editor.commit();
    }
  }
}

/** Determine if this playlist is playing */
final boolean canSeek() {
  // Decides whether the service is playing this screen's playlist; the controls, the receiver and
  // the seek bar all key off it.
  return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
}

/**
 * Restarts the cache-state task, which syncs each track's cache marks with the services and
 * redraws the list when any changed.
 */
final void refreshViews() {
  // A task still running is asked to cancel before a new pass starts, so only the newest task is
  // kept in downloadTask.
  if (downloadTask != null) {
    downloadTask.cancel(true);
  }
  downloadTask = new Audio83060CacheRefreshTask();
  downloadTask.activity = this;
  downloadTask.execute();
}

/** Determine if this device has Telephony support (i.e. is a phone) */
private boolean hasTelephony() {
  // Get the telephony manager
  TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
  
  // Check to see if it has telephony
  return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
}

/** Build share intent */
private Intent buildShareIntent() {
  String shareText = "";

  // Service has a prepared track?
  if ((audioService != null) && audioService.isPrepared()) {
    // Get the service's now-playing text
    String streamStatus = audioService.getNowPlayingText();
    // Three sources are tried in order: a prepared service's now-playing text plus the URI,
    // otherwise the playlist's current item description, otherwise a listening-to message with the
    // app title. A prepared service that yields no text skips the playlist and falls straight to
    // the app title.
    if ((streamStatus != null) && (streamStatus.length() > 0) && !(streamStatus.equals(getString(R.string.no_track)))) {
      shareText = getString(R.string.listening_to, streamStatus);
    }
    AudioItem shareItem = audioService.getCurrentItem();
    if ((shareItem != null) && shareItem.shouldShowUri()) {
      if (shareText.length() > 0) { shareText += " "; }
      shareText += shareItem.getUri();
    }
  } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
    shareText = describeTrack(playlist.getCurrentItem());
  }
  if (shareText.length() == 0) {
    shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
  }

  // Build the intent
  Intent shareIntent = new Intent(Intent.ACTION_SEND);
  shareIntent.setType("text/plain");
  shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
  
  return shareIntent;
}

/** Show progress in the action bar */
private void showRefreshProgress() {
  // Before onCreateOptionsMenu has created refreshItem, the request is kept in refreshInProgress
  // and replayed when the menu is built.
  if (refreshItem != null) {
    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    refreshInProgress = false;
  } else {
    refreshInProgress = true;
  }
}

/** Hide progress in the action bar */
final void hideRefreshProgress() {
  if (refreshItem != null) {
    refreshItem.setActionView(null);
  }
  // Also drops a spinner request still waiting for the menu.
  refreshInProgress = false;
}

/** Refresh seek bar */
final void refreshSeekBar() {
  // Looked up on every call, replacing any cached reference.
  seekBar = (SeekBar)findViewById(R.id.seekbar);
  if (seekBar != null) {
    // The bar is enabled only while the service plays this screen's playlist; otherwise it is
    // disabled and its progress is left as it is.
    if ((audioService != null) && canSeek()) {
      seekBar.setEnabled(true);
      if (audioService.isPrepared()) {
        seekBar.setMax(audioService.getDuration());
        if (trackTitle == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        // A -1 from getPosition or getDuration is shown as 0:00.
        if (position != -1) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int duration = audioService.getDuration();
        if (duration != -1) {
          setTotalTime(TimeFormatter.format(duration));
        } else {
          setTotalTime("0:00");
        }
        if (audioService.isPlaying()) {
          // Schedules one progressUpdater run 1000 ms later, and only while playing.
          seekBar.removeCallbacks(progressUpdater);
          seekBar.postDelayed(progressUpdater, 1000);
        }
      } else {
        // A service on this playlist that is not prepared shows the bar at 0, with its max
        // unchanged.
        seekBar.setProgress(0);
      }
      // Hook up listener
      seekBar.setOnSeekBarChangeListener(new Audio83060SeekBarListener(this));
      // Enable play / pause buttons
      updatePlayPauseButtons(audioService.isPlaying());
    } else {
      seekBar.setEnabled(false);
    }
  }
}

/** Save playlist */
final void savePlaylist() {
  Intent svc = new Intent("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.action.SAVE", null, this, Audio83060_PlaylistManager.class);
  svc.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83060_playlist.json");
  // Published before startService, so it is in place when the SAVE request starts.
  Audio83060_PlaylistManager.setCurrentPlaylist(playlist);
  startService(svc);
}

/** Update the seek bar */
Runnable progressUpdater = new ProgressUpdater(this);

/** Handle on-activity-result */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  // The switch has only a default case, so every result goes to the superclass.
  switch (resultCode) {
    default:
      super.onActivityResult(requestCode, resultCode, data);
    break;
  }
}

/** Handle back pressed */
@Override
public void onBackPressed() {
  // LifecycleHelper sees the press before the superclass handles it.
  LifecycleHelper.onBackPressed(this);

  super.onBackPressed();
}

/** Timer started while paused and stopped on playback changes */
RepeatingTimer cacheTimer = new RepeatingTimer(new PlayIndicatorBlinker(this));

/** Handle UI clicks */
@Override
public void onClick(View v) {
  if (v != null) {
    switch (v.getId()) {
      case R.id.play:
        if (audioService != null) {
          // Play always reassigns this playlist to the service and plays its current index (0
          // without a playlist), even if the service was playing another list.
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          svc.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
          svc.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
          startService(svc);
        }
      break;
      
      case R.id.pause:
        if (audioService != null) {
          // Pause and stop act on the service whatever playlist it is playing.
          Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(svc);
        }
      break;

      case R.id.stop:
        if (audioService != null) {
          Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(svc);
        }
      break;
      
      case R.id.prev:
        // When the service plays this list, prev and next go through it; otherwise only the local
        // current index moves and the list redraws, with nothing played.
        if (canSeek()) {
          Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(svc);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      break;
      
      case R.id.next:
        if (canSeek()) {
          Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(svc);
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      break;
      
      case R.id.indicator_shuffle_box:
        // The toggle reads the stored preference, so it flips what getShuffleMode reports rather
        // than the playlist's own order.
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      break;
      
      case R.id.indicator_repeat_box:
        RepeatMode repeatMode = getRepeatMode();
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each step with its own
        // toast.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
          
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
          
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
          
          default: break;
        }
      break;
    
      default: break;
    }
  }
}

/** Handle context menu item selection */
@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
  boolean handled = true;
  // The item id carries the row position that onCreateContextMenu stored without indexOffset, so
  // the offset is added back here before use.
  int position = item.getItemId();
  
  if (position == -1) {
    handled = super.onContextItemSelected(item);
  } else {
    position += indexOffset; // add the offset back to the position
    // The group id selects the action.
    switch (item.getGroupId()) {
      case 14: // play track
        playTrack(position);
      break;

      case 15: // play track
        playTrack(position);
      break;

      case 1: // set as ringtone
        // The enabled flags are checked again at selection time, as well as when the menu is
        // built.
        if (ringtoneEnabled) {
          setAsSound(position, RingtoneManager.TYPE_RINGTONE);
        }
      break;
      
      case 2: // set as notification sound
        if (notificationEnabled) {
          setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
        }
      break;
      
      case 3: // set as alarm sound
        if (alarmEnabled) {
          setAsSound(position, RingtoneManager.TYPE_ALARM);
        }
      break;
      
      case 4: // share track
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem selection = playlist.getItem(position);
            if (selection != null) {
              String shareText = describeTrack(selection);
              // Same fallback as buildShareIntent: a track with no title or URI shares the
              // listening-to message with the app title.
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
      break;
      
      case 16: // pause playback
        // Pause, stop and reset act only when the chosen row is the current track of the playlist
        // the service is playing.
        if ((audioService != null) && (playlist != null)) {
          boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean playingThisTrack = playlist.isCurrentIndex(position);
          if (playingThisPlaylist && playingThisTrack) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pause);
          }
        }
      break;
      
      case 17: // stop playback
        if ((audioService != null) && (playlist != null)) {
          boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean playingThisTrack = playlist.isCurrentIndex(position);
          if (playingThisPlaylist && playingThisTrack) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stop);
          }
        }
      break;

      case 18: // reset track time
        if ((audioService != null) && (playlist != null)) {
          boolean refresh = false;
          boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean playingThisTrack = playlist.isCurrentIndex(position);
          if (playingThisPlaylist && playingThisTrack) {
            audioService.reset();
            audioService.setAutoPlay(false);
            // Resetting the current track also seeks the service to the start, while any other row
            // only has its cached progress zeroed.
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(position), 0);
            }
            refresh = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getItemUri(position), 0);
            refresh = true;
          }
          if (refresh) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      break;

      case 6: // track info
        if (playlist != null) {
          AudioItem selection = playlist.getItem(position);
          if (selection != null) {
            selection.getType().isLiveStream();
            // The item is kept for onPrepareDialog, which starts the lookup when dialog 3 is
            // shown.
            trackInfoItem = selection;
            showDialog(3);
          }
        }
      break;
      
      case 11: // play when cached
        if (playlist != null) {
          AudioItem selection = playlist.getItem(position);
          // Only downloadable, non-live items are fetched. With no bound cache service, a DOWNLOAD
          // intent carries the same request, with AUTOPLAY true for group 11 and false for group
          // 12.
          if ((selection != null) && (selection.isDownloadable()) && !(selection.getType().isLiveStream())) {
            if (cacheService != null) {
              cacheService.download(selection.getUri(), false, true);
            } else {
              Intent download = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              download.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selection.getUri());
              download.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
              startService(download);
            }
          }
        }
      break;

      case 12: // download
        if (playlist != null) {
          AudioItem selection = playlist.getItem(position);
          if ((selection != null) && (selection.isDownloadable()) && !(selection.getType().isLiveStream())) {
            if (cacheService != null) {
              cacheService.download(selection.getUri(), false, false);
            } else {
              Intent download = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              download.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selection.getUri());
              download.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
              startService(download);
            }
          }
        }
      break;
      
      case 13: // cancel download
        // Cancelling needs a bound cache service; there is no intent fallback.
        if ((playlist != null) && (cacheService != null)) {
          AudioItem selection = playlist.getItem(position);
          if (selection != null) {
            cacheService.cancelDownload(selection.getUri());
          }
        }
      break;
      
      case 19: // delete track
        if (playlist != null) {
          AudioItem selection = playlist.getItem(position);
          if (selection != null) {
            // Delete falls back to a DELETE intent when the cache service is not bound.
            if (cacheService != null) {
              cacheService.deleteItem(selection.getUri());
            } else {
              Intent delete = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              delete.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selection.getUri());
              startService(delete);
            }
          }
        }
      break;
      
      default:
        handled = super.onContextItemSelected(item);
      break;
    }
  }
  return handled;
}

/** Handle on create */
@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  
  // Load the layout
  setContentView(R.layout.audio_list);

  // Inflate the music controls
  ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
  // If the stub is missing, the controls are never inflated and the lookups below return null.
  if (stub != null) {
    stub.setLayoutResource(R.layout.music_controls);
    // With View.NO_ID, the inflated controls keep the ids from their own layout, which the
    // lookups below rely on.
    stub.setInflatedId(View.NO_ID);
    View inflated = stub.inflate();
    if (inflated == null) {
      stub.setVisibility(View.GONE);
    } else {
      TextView track = (TextView)inflated.findViewById(R.id.track_title);
      if (track != null) {
        // If ColorParser rejects the string, the layout's own colour stays.
        try {
          track.setTextColor(ColorParser.parseColor("#bebebe"));
        } catch (IllegalArgumentException e) {
          // do nothing
        }
      }
    }
  }
  // The buttons and indicator boxes are wired once, and onClick dispatches on the view id.
  if (playButton == null) {
    playButton = (ImageButton)findViewById(R.id.play);
  }
  if (playButton != null) { playButton.setOnClickListener(this); }
  if (pauseButton == null) {
    pauseButton = (ImageButton)findViewById(R.id.pause);
  }
  if (pauseButton != null) { pauseButton.setOnClickListener(this); }
  ImageButton previous = (ImageButton)findViewById(R.id.prev);
  if (previous != null) { previous.setOnClickListener(this); }
  ImageButton next = (ImageButton)findViewById(R.id.next);
  if (next != null) { next.setOnClickListener(this); }
  View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
  if (indicatorShuffleBox != null) { indicatorShuffleBox.setOnClickListener(this); }
  View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
  if (indicatorRepeatBox != null) { indicatorRepeatBox.setOnClickListener(this); }

  // Set theme
  if (themeStyle == -1) {
    themeStyle = ActivityHelper.getThemeId(this);
  }
  
  // Set up action bar
  final ActionBar actionBar = getSupportActionBar();
  if (actionBar != null) {
    ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
    ActivityHelper.applyTheme(this, actionBar, themeStyle);
  }

  // Set up list
  ListView list = getListView();
  // Long-pressing a row opens the menu built in onCreateContextMenu.
  registerForContextMenu(list);
  View frosting = findViewById(R.id.background_frosting);
  if (frosting != null) {
    frosting.setBackgroundColor(0x7F333333);
  }
  
  // Set state
  boolean wasShowingTrackInfo = false;
  // A recreated activity restores the info dialog's fields and the title. A saved GettingTrackInfo
  // item means a lookup was under way, which makes the playlist request below use a maximum age of
  // 0.
  if (savedInstanceState != null) {
    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    if (trackInfoItem != null) {
      wasShowingTrackInfo = true;
    }
    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    trackInfoPath = savedInstanceState.getString("TrackInfoDescription");
    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    statusText = savedInstanceState.getString("StatusText");
    if (statusText != null) {
      setTrackTitle(statusText);
    }
    refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
  }
  
  // Handle playlist bind / expanding
  needsInitialSync = false;
  // Unless the manager is already loading, an expandable playlist is requested with a maximum age
  // of 86400000 ms (24 hours), or 0 when the info dialog was involved. A plain playlist is built
  // at once from the resource arrays and bound.
  if (!Audio83060_PlaylistManager.isLoading(this)) {
    playlistExpandable = Playlist.isExpandable(this, R.array.Audio83060_track_types, R.array.Audio83060_track_files);
    if (playlistExpandable) {
      needRefreshAction = true;
      long requestAge = (showingTrackInfo || wasShowingTrackInfo) ? 0 : 86400000L;
      requestPlaylistLoad(requestAge);
    } else {
      PlaylistExpander p = new PlaylistExpander(this);
      playlist = p.setPath("Audio83060/playlist_513004_530702_83060")
                  .setTracks(this, R.array.Audio83060_track_files, R.array.Audio83060_track_titles, R.array.Audio83060_track_descriptions, R.array.Audio83060_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getShuffleMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
      bindListAdapter(list);
    }
  } else {
    // While the manager is busy, no playlist is built here. Only a first launch recomputes whether
    // the playlist is expandable, and a running expansion restarts the spinner.
    if (savedInstanceState == null) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio83060_track_types, R.array.Audio83060_track_files);
      needRefreshAction = playlistExpandable;
    }

    // Set refresh status
    if (Audio83060_PlaylistManager.isExpanding(this)) {
      showRefreshProgress();
    }
  }
  
  // Set audio stream
  setVolumeControlStream(AudioManager.STREAM_MUSIC);
  
  // Set activity lifecycle helper
  LinearLayout content = (LinearLayout)findViewById(R.id.contentLayout);
  LifecycleHelper.onCreate(this, content);
  
  // Screen rotation
  ScreenHelper.applyTo(this);
  WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
  Display display = wm.getDefaultDisplay();
  if (display != null) {
    rotation = display.getRotation();
  }
}

/** Handle creating the context menu */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  super.onCreateContextMenu(menu, v, menuInfo);
  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
  // The lookup position includes indexOffset, while the menu item ids keep the raw row, which
  // onContextItemSelected offsets again.
  int position = info.position + indexOffset; // add the offset to the position
  if ((playlist != null) && playlist.isValidIndex(position)) {
    AudioItem selection = playlist.getItem(position);
    if (selection != null) {
      menu.setHeaderTitle(selection.getTitle());
      // Track info is offered only for a non-null item, while the other entries appear for any
      // valid index.
      menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
   } else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    // The ringtone entry also needs telephony, in line with setAsSound's refusal on devices
    // without it.
    if (ringtoneEnabled && hasTelephony()) {
      menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    }
    if (notificationEnabled) {
      menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    }
    if (alarmEnabled) {
      menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    }
    if (shareEnabled) {
      menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
  }
}

/** Handle dialog creation */
@Override
protected Dialog onCreateDialog(int id) {
  Dialog dialog = null;
  switch (id) {
    case 0: // about dialog
      dialog = AboutDialogFactory.createAboutDialog(this);
    break;
    
    case 2: // track info dialog
      LayoutInflater factory = LayoutInflater.from(this);
      // Kept in trackInfoView, so onPrepareDialog can fill it each time the dialog is shown.
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
                 .setTitle(R.string.track_info_dialog_title)
                 .setView(trackInfoView)
                 .setPositiveButton(android.R.string.ok,
                      new DismissOnClickListener(this))
                 .setOnCancelListener(
                      new DismissOnCancelListener(this))
                 .create();
    break;
    
    case 3: // getting track info dialog
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new Audio83060CancelTaskOnCancelListener(this));
      dialog = progress;
    break;
    
    default:
      dialog = super.onCreateDialog(id);
    break;
  }
  return dialog;
}

/** Create options menu for this Activity */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
  // Create menu from XML resource
  MenuInflater inflater = getSupportMenuInflater();
  
  // Load sharing support content action bar menu
  inflater.inflate(R.menu.audio_list_options_menu, menu);
  if (shareMenuEnabled) {
    MenuItem item = menu.findItem(R.id.share);
    if (item != null) {
      // The share intent is built when the menu is created, from whatever is playing at that
      // moment.
      ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
      if (provider != null) {
        provider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = buildShareIntent();
        provider.setShareIntent(shareIntent);
      }
    }
  } else {
    menu.removeItem(R.id.share);
  }

  // Load main menu
  inflater.inflate(R.menu.default_options_menu, menu);
  
  // No refresh action for local playlist
  if (needRefreshAction) {
    // refreshItem stays null when the refresh action is removed, so showRefreshProgress then only
    // records the request.
    refreshItem = menu.findItem(R.id.refresh);
    if (refreshInProgress) {
      showRefreshProgress();
    }
  } else {
    refreshItem = null;
    menu.removeItem(R.id.refresh);
  }
  
   return super.onCreateOptionsMenu(menu);
}

/** Handle Activity tear-down */
@Override
protected void onDestroy() {
  LifecycleHelper.onDestroy(this);

  super.onDestroy();
  
  AudioService oldService = this.audioService;
  // Cancels the info lookup and stops the blink timer. The service reference is dropped without
  // unbinding, which onStop handles.
  if (trackInfoTask != null) {
    trackInfoTask.cancel(true);
    trackInfoTask = null;
  }
  trackInfoItem = null;
  if (cacheTimer != null) {
    cacheTimer.stop();
  }
  this.audioService = null;

  if (albumArt != null) {
    albumArt.setImageDrawable(null);
    albumArt.setBackgroundDrawable(null);
    albumArt = null;
  }
}

/** Handle list item clicks */
@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
  // Row positions are shifted by indexOffset into playlist indexes, and a negative result plays
  // nothing.
  int index = position + indexOffset;
  if (index >= 0) {
    playTrack(index);
  }
  super.onListItemClick(l, v, position, id);
}

/** Handle options item selected */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
  boolean handled = true;
  switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(stop);

      }
    break;

    case R.id.refresh:
      // The scroll position is saved before expanding, so the rebuilt list reopens at the same
      // rows.
      saveListPosition();
      expandPlaylist();
    break;
    
    case R.id.share:
      startActivity(buildShareIntent());
    break;
    
    case R.id.shuffle_mode_on:
      setShuffleMode(PlayOrder.SHUFFLE, null);
      handled = false; // Let the SubMenu handle this
    break;
    
    case R.id.shuffle_mode_off:
      setShuffleMode(PlayOrder.SEQUENTIAL, null);
      handled = false; // Let the SubMenu handle this
    break;
    
    case R.id.repeat_mode_off:
      // Without a playlist, the repeat items are reported unhandled and left to ActivityHelper or
      // the superclass.
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
      } else {
        handled = false;
      }
    break;
    
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      } else {
        handled = false;
      }
    break;
    
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      } else {
        handled = false;
      }
    break;
    
    case R.id.goto_current_track:
      int currentIndex = -1;
      if (playlist != null) {
        AudioService service = audioService;
        if (canSeek()) {
          // Read only when canSeek holds, so the service is non-null and on this playlist.
          currentIndex = service.getPlaylist().getCurrentIndex();
        }
      }
      // A service playing this playlist selects its current track's row; without one, the
      // "no current track" toast.
      if (currentIndex != -1) {
        // indexOffset is subtracted to turn the playlist index back into a list row.
        getListView().setSelection(currentIndex - indexOffset);
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
    break;
    
    default:
      handled = false;
    break;
  }
  
  // Don't forget the ActivityHelper
  if (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
    return true;
  }
  return false;
}

/** Handle Activity pause */
@Override
protected void onPause() {
  LifecycleHelper.onPause(this);

  super.onPause();
  // Each pause records the scroll position for bindListAdapter.
  saveListPosition();
  retainingConfig = false;
}

/** Handle dialog preparation */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
  super.onPrepareDialog(id, dialog);
  // Dialog 2 is filled from the trackInfo fields each time it is shown. Each optional section
  // (artist, album, year, shoutcast, description) shows its heading, divider and text only when
  // its text is non-empty.
  if (id == 2) {
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (title != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            title.setText(trackInfoTitle);
          } else {
            title.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
          if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
          if (artist != null) {
            artist.setText(trackInfoArtist);
            artist.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
          if (artistLine != null) { artistLine.setVisibility(View.GONE); }
          if (artist != null) { artist.setVisibility(View.GONE); }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
          if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
          if (album != null) {
            album.setText(trackInfoAlbum);
            album.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) { albumHeading.setVisibility(View.GONE); }
          if (albumLine != null) { albumLine.setVisibility(View.GONE); }
          if (album != null) { album.setVisibility(View.GONE); }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
          if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
          if (year != null) {
            year.setText(trackInfoYear);
            year.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) { yearHeading.setVisibility(View.GONE); }
          if (yearLine != null) { yearLine.setVisibility(View.GONE); }
          if (year != null) { year.setVisibility(View.GONE); }
        }
        View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView sc = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (scHeading != null) { scHeading.setVisibility(View.VISIBLE); }
          if (scLine != null) { scLine.setVisibility(View.VISIBLE); }
          if (sc != null) {
            sc.setText(trackInfoShoutcast);
            sc.setVisibility(View.VISIBLE);
          }
        } else {
          if (scHeading != null) { scHeading.setVisibility(View.GONE); }
          if (scLine != null) { scLine.setVisibility(View.GONE); }
          if (sc != null) { sc.setVisibility(View.GONE); }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoPath != null) && (trackInfoPath.length() > 0)) {
          if (descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
          if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
          if (description != null) {
            description.setText(trackInfoPath);
            description.setVisibility(View.VISIBLE);
            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              // Posted, so the scroll happens on a later pass of the UI thread after this method
              // returns.
              scroller.post(new Audio83060ScrollToPositionRunnable(this, scroller));
            }
          }
        } else {
          if (descriptionHeading != null) { descriptionHeading.setVisibility(View.GONE); }
          if (descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
          if (description != null) { description.setVisibility(View.GONE); }
        }
      }
    }
  } else if (id == 3) {
    // Dialog 3 starts the info lookup: live streams use the remote task, assets are opened from
    // the playlist folder, and other items have metadata extracted from their URI.
    AudioItem item = trackInfoItem;
    if (item != null) {
      if (item.getType().isLiveStream()) {
        trackInfoItem = item;
        RadioMetadataCallback callback = new RadioMetadataCallback(this, item);
        RemoteInfoTask task = new RemoteInfoTask(callback);
        trackInfoTask = task;
        task.execute(item.getUri());        
      } else {
        trackInfoItem = item;
        Audio83060TrackInfoCallback callback = new Audio83060TrackInfoCallback(this, item);
        if (item.isAsset()) {
          AssetInfoTask task = new AssetInfoTask(callback);
          trackInfoTask = task;
          try {
            String filename = item.getUri();
            String folder = (playlist != null) ? playlist.getFolder() : null;
            // A null or empty folder leaves the asset name as is; otherwise, for example, folder F
            // and file a.mp3 open F/a.mp3.
            if ((folder != null) && !("".equals(folder))) {
              filename = folder + "/" + filename;
            }
            AssetFileDescriptor descriptor = getAssets().openFd(filename);
            task.execute(descriptor);
          } catch (IOException e) {
            e.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;
            if (uiHandler != null) {
              uiHandler.post(new Audio83060TrackInfoUpdater(this, item));
            }
          }
        } else {
          MetadataExtractTask task = new MetadataExtractTask(callback);
          trackInfoTask = task;
          task.execute(item.getUri());
        }
      }
    } else {
      // With no item to look up, an error notifier is posted.
      if (uiHandler != null) {
        uiHandler.post(new TrackInfoErrorNotifier(this));
      }
    }
  }
}

/** Handle preparation of the options menu to reflect the state */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
  // Set selections
  MenuItem modeSelection = menu.findItem(R.id.shuffle_mode);
  if (modeSelection != null) {
    SubMenu modeSubMenu = modeSelection.getSubMenu();
    if (modeSubMenu != null) {
      PlayOrder order = getShuffleMode();
      // The checked items follow the stored preferences each time the menu is shown.
      MenuItem modeItem = modeSubMenu.findItem((order == PlayOrder.SEQUENTIAL) ?
                            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
      if (modeItem != null) {
        modeItem.setChecked(true);
      }
    }
  }
  MenuItem repeatSelection = menu.findItem(R.id.repeat_mode);
  if (repeatSelection != null) {
    SubMenu repeatSubMenu = repeatSelection.getSubMenu();
    if (repeatSubMenu != null) {
      RepeatMode order = getRepeatMode();
      int selection = R.id.repeat_mode_off;
      switch (order) {
        case OFF:
          selection = R.id.repeat_mode_off;
        break;
        
        case ONE_TRACK:
          selection = R.id.repeat_mode_single;
        break;
        
        case ALL_TRACKS:
          selection = R.id.repeat_mode_all;
        break;
        
        default:
          selection = R.id.repeat_mode_off;
        break;
      }
      MenuItem orderItem = repeatSubMenu.findItem(selection);
      if (orderItem != null) {
        orderItem.setChecked(true);
      }
    }
  }
  
  return super.onPrepareOptionsMenu(menu);
}

/** Handle Activity restart */
@Override
protected void onRestart() {
  super.onRestart();
  // Only expandable playlists are refreshed. A manager status of EXPANDED reruns the expansion,
  // SAVED reloads with the 86400000 ms maximum age used at creation, and any other status does
  // nothing.
  if (playlistExpandable) {
    LifecycleHelper.onRestart();
    PlaylistStatus status = Audio83060_PlaylistManager.readStatus(this);
    if (status == PlaylistStatus.EXPANDED) {
      expandPlaylist();
    } else if (status == PlaylistStatus.SAVED) {
      requestPlaylistLoad(86400000L);
    }
  }
}

/** Restore the list state */
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  // Only stored here; onResume applies it to the list.
  listState = savedInstanceState.getParcelable("listState");
}

/** Handle Activity resume */
@Override
protected void onResume() {
  super.onResume();
  if (listState != null) {
    getListView().onRestoreInstanceState(listState);
    listState = null;
  }
  LifecycleHelper.onResume(this);
}

/** Note that the configuration is being retained */
@Override
public Object onRetainNonConfigurationInstance() {
  retainingConfig = true;
  return super.onRetainNonConfigurationInstance();
}

/** Save the Activity state */
@Override
public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  listState = getListView().onSaveInstanceState();
  outState.putParcelable("listState", listState);
  if (trackInfoItem != null) {
    outState.putParcelable("GettingTrackInfo", trackInfoItem);
  }
  outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
  // The dialog's scroll offset is refreshed and written only while the info dialog is showing.
  if (showingTrackInfo) {
    if (trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
  }
  outState.putString("TrackInfoTitle", trackInfoTitle);
  outState.putString("TrackInfoAlbum", trackInfoAlbum);
  outState.putString("TrackInfoArtist", trackInfoArtist);
  outState.putString("TrackInfoYear", trackInfoYear);
  outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
  outState.putString("TrackInfoDescription", trackInfoPath);
  // Saved, so a spinner still pending for the menu survives recreation.
  outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
  outState.putBoolean("NeedRefreshAction", needRefreshAction);
  outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
  outState.putString("StatusText", statusText);
}

/** Handle Activity start */
@Override
protected void onStart() {
  super.onStart();

  LifecycleHelper.onStart(this);

  // Style the action bar
  ActivityHelper.updateActionBar(getSupportActionBar(), themeStyle);
  
  // Determine playback type
  playbackType = PodcastPreferences.getPlayerType(this);

  // Start service
  if (!serviceBound && !bindRequested) {
    bindRequested = true;
    Intent startIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
    startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
    bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
  }
  if (!cacheBound && !cacheBindRequested) {
    cacheBindRequested = true;
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
  }
  
  // Register our audio broadcast receiver
  if (audioServiceReceiver == null) {
    IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    audioServiceReceiver = new Audio83060$AudioServiceReceiver(this);
    if (audioServiceReceiver != null) {
      registerReceiver(audioServiceReceiver, filter);
    }
  }

  // Register our set ringtone broadcast receiver
  if (ringtoneReceiver == null) {
    IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
    filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    ringtoneReceiver = new Audio83060$SetRingtoneReceiver(this);
    if (ringtoneReceiver != null) {
      registerReceiver(ringtoneReceiver, filter);
    }
  }
  
  // Register our playlist manager broadcast receiver
  if (playlistManagerReceiver == null) {
    IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_LOADED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_SAVED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    playlistManagerReceiver = new Audio83060$PlaylistManagerReceiver(this);
    if (playlistManagerReceiver != null) {
      registerReceiver(playlistManagerReceiver, filter);
    }
  }
  
  // Called last, so the seek bar reflects a service that is already present; otherwise the bar is
  // left disabled.
  refreshSeekBar();
}

/** Handle when we stop the Activity */
@Override
protected void onStop() {
  super.onStop();

  // Save playlist
  if (playlistExpandable && !Audio83060_PlaylistManager.isSaving(this)) {
    savePlaylist();
  }

  // Cancel the background task
  if (downloadTask != null) {
    // Cancelled and dropped, so refreshViews starts a fresh task next time.
    downloadTask.cancel(true);
    downloadTask = null;
  }
  
  // Disconnect the audio service
  if (serviceBound || bindRequested) {
    unbindService(audioConnection);
    serviceBound = false;
    bindRequested = false;
  }
  if (cacheBound || cacheBindRequested) {
    unbindService(cacheConnection);
    cacheBound = false;
    cacheBindRequested = false;
  }
  
  // Unregister our audio broadcast receiver
  if (audioServiceReceiver != null) {
    unregisterReceiver(audioServiceReceiver);
    audioServiceReceiver = null;
  }
  
  // Unregister our set ringtone broadcast receiver
  if (ringtoneReceiver != null) {
    unregisterReceiver(ringtoneReceiver);
    ringtoneReceiver = null;
  }
  
  // Unregister our playlist manager broadcast receiver
  if (playlistManagerReceiver != null) {
    unregisterReceiver(playlistManagerReceiver);
    playlistManagerReceiver = null;
  }
  
  // Drop the track title view reference
  trackTitle = null;
  
  // Drop the seek bar reference
  seekBar = null;

  // Hide any progress in the actionbar
  hideRefreshProgress();

  LifecycleHelper.onStop(this);
}

/** Handle user leave hint */
@Override
protected void onUserLeaveHint() {
  // Nothing to do when the user leaves the activity.
}

}
