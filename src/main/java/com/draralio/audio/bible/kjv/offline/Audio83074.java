/*
 * Shows one fixed audio playlist in a list and drives its playback through a bound AudioService,
 * with play, pause, stop, previous, next, shuffle and repeat controls, a seek bar and per-track
 * context menus for ringtones, sharing, track info and cache downloads. The playlist is either
 * built at once from the Audio83074 resource arrays or, when those arrays make it expandable,
 * requested from Audio83074_PlaylistManager, whose broadcasts come back through
 * PlaylistManagerReceiver and call applyPlaylist and updateListView. onStart binds the audio and
 * cache services and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters, so the service fields can be null at any time and callers here check them, directly
 * or through isPlaylistActive, before use. Shuffle and repeat choices live in a shared preferences
 * file read back by getPlayOrder and getRepeatMode, while the list scroll position lives in the
 * activity's own preferences.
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

/**
 * Registers itself in onCreate as the click listener for the play, pause, previous and next
 * buttons and the shuffle and repeat boxes, so those clicks all arrive in onClick.
 */
public class Audio83074 extends SherlockListActivity implements View.OnClickListener {
  private static boolean enabledFlag = true;

  /**
   * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
   * affordance.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

  /**
   * -1 means no theme chosen yet; onCreate then asks ActivityHelper for one, and the value later
   * themes the action bar and supplies the app title used in share text.
   */
  int themeResId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created on the first showToast call and reused afterwards, so each shuffle or repeat message
   * replaces the text of the same Toast.
   */
  private Toast toast = null;

  /**
   * Metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it if still set.
   */
  Cancelable trackInfoTask;
  /**
   * True while the track-info dialog is meant to be showing; it survives recreation through the
   * instance bundle and gates both filling dialog 2 and saving its scroll position.
   */
  boolean showingTrackInfo;
  /**
   * The track-info strings fill dialog 2, where each null or empty one hides its heading, rule
   * line and text view; all six are saved and restored with the instance state.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched behind progress dialog 3; it is saved as GettingTrackInfo so
   * a recreated activity knows a fetch was under way.
   */
  AudioItem pendingInfoItem;
  private View trackInfoView;
  /**
   * Scroll offset of the track-info scroll view, taken in onSaveInstanceState and read back in
   * onCreate.
   */
  int trackInfoScrollY;

  /**
   * serviceBound and bindRequested together stop onStart from binding twice while a bind is still
   * pending; onStop unbinds when either is set and clears both.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  AudioService audioService;
  /**
   * List view state carried from onRestoreInstanceState to onResume, where it is applied once and
   * cleared.
   */
  private Parcelable listState;

  /**
   * Each of these flags gates one context-menu entry both when the menu is built and when its
   * choice runs; all start true and nothing in this class changes them.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;

  /**
   * False removes the share action from the options menu.
   */
  private boolean shareMenuEnabled = true;

  /**
   * refreshItem is the refresh menu entry once the options menu exists; a progress request made
   * before that is kept in refreshProgressPending and replayed by onCreateOptionsMenu.
   */
  private MenuItem refreshItem;
  private boolean refreshProgressPending;

  /**
   * playlistExpandable records that the playlist comes from the playlist manager, and
   * needRefreshAction keeps the refresh entry in the options menu; both survive recreation.
   */
  private boolean playlistExpandable;
  private boolean needRefreshAction;

  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  boolean blinkVisible;
  boolean autoplayPending = false;

  /**
   * Filled through cacheConnection; cacheBindRequested plays the same role for this binding as
   * bindRequested does for the audio service.
   */
  AudioCacheService cacheService;
  boolean cacheBound;
  private boolean cacheBindRequested = false;
  /**
   * At most one cache-sync task is kept: refreshViews cancels the old one before starting a new
   * one, and onStop cancels it.
   */
  private Audio83074CacheStateSyncTask cacheSyncTask;

  Playlist playlist;
  PlaylistTask playlistTask;
  /**
   * When set, the next updateListView that finds both a playlist and a service starts track 0 if
   * the service is idle, or prepared with another playlist, and then clears the flag.
   */
  boolean pendingPlaylistSync;

  /**
   * Views are looked up lazily with findViewById and cached; onStop drops seekBar and
   * trackTitleView so they are fetched again after a restart.
   */
  SeekBar seekBar;
  private TextView totalTimeView;
  TextView currentTimeView;
  private TextView trackTitleView;
  /**
   * Last text passed to setTrackTitle, kept even when no title view exists; it is saved across
   * recreation and compared with the no_track string by AudioServiceReceiver.
   */
  String statusText;

  private ImageButton playButton;
  private ImageButton pauseButton;

  private ImageView frostingView;

  /**
   * Display rotation captured at the end of onCreate; -1 until then.
   */
  private int rotation = -1;

  /**
   * Added to a list row position to get a playlist index, and subtracted to go back; with the
   * value 0 it always has in this class, row 5 is track 5.
   */
  private int listOffset;

  /**
   * Set when the framework asks for a retained instance and cleared again in onPause.
   */
  private boolean retainingConfig;

  /**
   * Created on the thread that constructs the activity; onPrepareDialog posts track-info results
   * and errors through it so they run after the dialog has been prepared.
   */
  private final Handler handler = new Handler();

  /**
   * Builds the "listening to" text for one item. Title T with album A, artist R and year Y gives
   * "T (A, R, Y)". With only artist and year it gives "T (R, Y)", and with none of them just "T".
   * A Shoutcast item gets its URI appended after a space. An empty title falls back to the URI, or
   * to "" if that is empty too. An empty result, as for a null item, gives "" so the caller falls
   * back to the app title.
   */
  private String describeItem(AudioItem item) {
    String buf = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if (hasAlbum || hasArtist || hasYear) {
          title += " (";
          if (hasAlbum) {
            title += album;
            if (hasArtist) {
              title += ", " + artist;
            }
            if (hasYear) {
              title += ", " + year;
            }
          } else {
            if (hasArtist) {
              title += artist;
              if (hasYear) {
                title += ", " + year;
              }
            } else {
              if (hasYear) {
                title += year;
              }
            }
          }
          title += ")";
        }
        boolean shoutcast = item.shouldShowUri();
        if (shoutcast) {
          if (title.length() > 0) {
            title += " ";
          }
          title += item.getUri();
        }
        buf = title;
      } else {
        buf = item.getUri();
        if (buf == null || buf.length() <= 0) {
          buf = "";
        } else {
          buf = item.getUri();
        }
      }
    }
    String text = buf.length() > 0 ? getString(R.string.listening_to, buf) : "";
    return text;
  }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists, that the index
   * holds an item, that the item is not a live stream and, for TYPE_RINGTONE only, that the device
   * has telephony; the first failure shows a long toast, otherwise SetRingtoneService receives the
   * item, the playlist folder and the type. ringtoneType must be TYPE_RINGTONE, TYPE_NOTIFICATION
   * or TYPE_ALARM, since the toast branches call getRingtoneTypeName, which throws for anything
   * else.
   */
  private void setRingtone(int trackIndex, int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        boolean hasSelection = playlist.isValidIndex(trackIndex);
        if (hasSelection) {
          item = playlist.getItem(trackIndex);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            Toast.makeText(
              this,
              getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
              Toast.LENGTH_LONG).show();
          } else {
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                .show();
            } else {
              // The service reports back with RINGTONE_SET or ERROR broadcasts, which
              // SetRingtoneReceiver picks up while the activity is started.
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
              intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
            .show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(
        this,
        getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to read the saved playlist file, passing maxAgeMillis through as the
   * oldest copy the caller accepts; callers pass 86400000 (one day) or 0. The answer arrives as
   * PLAYLIST_LOADED, which adopts the manager's current playlist, or PLAYLIST_NOT_LOADED, which
   * makes PlaylistManagerReceiver call expandPlaylist.
   */
  private void requestPlaylistLoad(long maxAgeMillis) {
    final Intent intent = new Intent(
      "com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.action.LOAD", null, this,
      Audio83074_PlaylistManager.class);
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
      "Audio83074_playlist.json");
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAgeMillis);
    startService(intent);
  }

  /**
   * Puts the current playlist into the list, creating the adapter on first use and otherwise
   * swapping the playlist into the existing one, then restores the scroll position that
   * saveListPosition stored. A null listView does nothing at all.
   */
  void updateListView(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter listAdapter = new PlaylistAdapter(
          this,
          playlist,
          R.layout.audio_list_row_audio83074);
        setListAdapter(listAdapter);
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        // Missing keys default to 0, which puts the first row at the top.
        final int index = prefs.getInt("listIndex", 0);
        final int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // The sync waits, flag still set, until both the playlist and the service are present.
      // Example: an idle service, or a prepared one whose playlist is not the same as this one,
      // gets playTrack(0); a prepared service already on this playlist keeps its track.
      if (pendingPlaylistSync) {
        if (playlist != null && audioService != null) {
          boolean synced = playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isIdle() || (audioService.isPrepared() && !synced)) {
            playTrack(0);
          }
          pendingPlaylistSync = false;
        }
      }
    }
  }

  /**
   * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. Nothing
   * happens when the indicator view is absent.
   */
  void updateShuffleIcon(PlayOrder playOrder) {
    ImageView shuffleIndicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicatorView != null) {
      switch (playOrder) {
        case SEQUENTIAL:
          shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Applies the order to the activity's playlist and to the service's playlist, updates the icon,
   * stores the order's name under PLAYLIST_MODE and shows message when it is non-empty. Turning
   * shuffle on reshuffles the activity's playlist every time.
   */
  private void setPlayOrder(PlayOrder playOrder, String message) {
    if (playlist != null) {
      playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist audioPlaylist = null;
    if (audioService != null) {
      audioPlaylist = audioService.getPlaylist();
    }
    if (audioPlaylist != null) {
      audioPlaylist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        // The service's playlist is shuffled separately only when its order differs from the
        // freshly shuffled activity playlist; when it already matches, as when both are the same
        // object, it is left as is so the two stay in step. Without an activity playlist it is
        // always shuffled.
        boolean randomized = playlist != null ? audioPlaylist.hasSameOrder(playlist) : false;
        if (!randomized) {
          audioPlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(playOrder);
    SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
      Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored by enum name so getPlayOrder can turn it back with valueOf.
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OFF and any unlisted mode fall back to the off icon.
   */
  void updateRepeatIcon(RepeatMode repeatMode) {
    ImageView repeatIndicatorView = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicatorView != null) {
      switch (repeatMode) {
        case OFF:
          repeatIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatIndicatorView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Sets the mode on the service and the activity playlist, updates the icon, stores the mode's
   * name under REPEAT_MODE in the same preferences file as the play order, and shows message when
   * non-empty.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIcon(repeatMode);
    SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
      Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Null or empty text shows nothing.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible once both views exist: pause only when playbackActive
   * is true and the service is playing this activity's playlist, so playback of some other
   * playlist still shows play.
   */
  void updatePlayPauseButtons(boolean playbackActive) {
    boolean playing = playbackActive && isPlaylistActive();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // True when the cache service holds a local copy of the given track.
  boolean isCached(String uri) {
    // A file on disk does not count while the cache service is unbound, since its path comes from
    // that service.
    return cacheService != null && uri != null && uri.length() > 0
      && new File(cacheService.getFilePath(uri)).exists();
  }

  /**
   * Makes trackIndex current, then, only when the adapter has an item there and the service
   * exists, gives the service this playlist, resets it, turns off auto-play and sends its play
   * action with TRACK_INDEX. The same intent binds the service if no binding is up yet; otherwise
   * the seek bar is refreshed at once.
   */
  private void playTrack(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Dropping the cached title view makes the next refreshSeekBar reload the title from the
      // service's now-playing text.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, bindConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshSeekBar();
      }
    }
  }

  /**
   * Hands a newly loaded or expanded playlist to the service, keeping the service's current track
   * and playback state where it can. Nothing happens without a service or a new playlist.
   */
  void applyPlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist audioPlaylist = audioService.getPlaylist();
      if (audioPlaylist != null) {
        // A service playlist that is neither identical to the activity's nor the same playlist as
        // the new one belongs to other content, so the method returns and the service keeps it.
        if (!audioPlaylist.isIdentical(playlist)) {
          if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // If the service's stored index is -1 or does not hold the item it is playing in the new
          // playlist, the item is looked up in the new playlist, first by equality and then by URI.
          // For example, an item at index 4 that sits at index 6 in the new list makes 6 current.
          // An index that is not found is not applied.
          int itemId = audioPlaylist.getCurrentIndex();
          if (itemId == -1
            || !AudioItem.isSameItem(newPlaylist.getItem(itemId), audioService.getCurrentItem())) {
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
              itemId = newPlaylist.indexOf(audioItem);
              if (itemId == -1) {
                itemId = newPlaylist.indexOfUri(audioItem.getUri());
              }
            } else {
              itemId = -1;
            }
          }
          if (newPlaylist.isValidIndex(itemId)) {
            newPlaylist.setCurrentIndex(itemId);
          }
        }
        // The state is copied whenever the service had a playlist, including the identical case
        // where no index lookup runs.
        newPlaylist.setState(audioService.getState());
      }
      // With no earlier service playlist the new one is still installed, with its own index and
      // state.
      audioService.setPlaylist(newPlaylist);
      audioService.reset();
    }
  }

  private void setTotalTime(String time) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }

  /**
   * Maps the three RingtoneManager types to their labels; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String ringtoneTypeName = null;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return ringtoneTypeName;
  }

  void setCurrentTime(String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  /**
   * statusText is updated even when the view is missing, so the text can still be saved and
   * compared.
   */
  final void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Builds the playlist with the stored order and repeat mode, publishes it as the manager's
   * current playlist and asks the manager to expand it from the four track resource arrays and
   * save the result to the JSON file, with the refresh spinner on until PLAYLIST_EXPANDED or an
   * ERROR_EXPANDING broadcast hides it. If the build fails, a toast appears and the list is
   * redrawn with the existing playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(
      "com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.action.EXPAND", null, getApplicationContext(),
      Audio83074_PlaylistManager.class);
    PlaylistExpander expander = new PlaylistExpander(this);
    // This local shadows the field; the field changes only when PlaylistManagerReceiver handles
    // PLAYLIST_EXPANDED.
    Playlist playlist = expander
      .setPath("Audio83074/playlist_513004_530702_83074")
      .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
      .setRepeatMode(getRepeatMode())
      .setOwner(getClass().getName())
      .build();
    if (playlist != null) {
      Audio83074_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio83074_track_files);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio83074_track_titles);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio83074_track_descriptions);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio83074_track_types);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
        "Audio83074_playlist.json");
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      ListView listView = getListView();
      updateListView(listView);
    }
  }

  /**
   * The preferences value wins; it defaults to OFF's name, and a stored name that matches no
   * RepeatMode makes valueOf throw IllegalArgumentException.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
      Context.MODE_PRIVATE);
    if (prefs != null) {
      String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeStr);
    }
    // Reached only when getSharedPreferences returned null: the activity playlist, the service and
    // finally OFF are tried in that order.
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Works like getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
   */
  final PlayOrder getPlayOrder() {
    PlayOrder playOrder = null;
    SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
      Context.MODE_PRIVATE);
    if (prefs != null) {
      String playOrderStr = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
      playOrder = PlayOrder.valueOf(playOrderStr);
    }
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getPlayOrder();
      } else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      } else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }

  /**
   * Stores the first visible row and the pixel offset of its top edge for updateListView's
   * setSelectionFromTop. Example: row 12 scrolled 30 pixels off the top saves listIndex 12 and
   * listTop -30. It uses the activity's own preferences, not the shared file holding shuffle and
   * repeat.
   */
  private void saveListPosition() {
    int index = getListView().getFirstVisiblePosition();
    View firstView = getListView().getChildAt(0);
    // An empty list has no child, so the offset defaults to 0.
    int top = (firstView == null) ? 0 : firstView.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Restarts the cache-state task, which syncs each track's cache marks with the services and
   * redraws the list when any changed.
   */
  final void refreshViews() {
    // Cancelling first keeps only one sync task running.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
    }
    cacheSyncTask = new Audio83074CacheStateSyncTask();
    // The task needs its activity before execute starts it.
    cacheSyncTask.activity = this;
    cacheSyncTask.execute();
  }

  /**
   * True only when the service exists and its playlist counts as the same playlist as the
   * activity's; the transport buttons, seek bar and receivers use this to decide whether the
   * service's state belongs to this screen.
   */
  final boolean isPlaylistActive() {
    boolean playlistActive = (audioService != null && playlist != null && playlist
      .isSamePlaylist(audioService.getPlaylist()));
    return playlistActive;
  }

  /**
   * A missing TelephonyManager is treated as a GSM phone, so only an explicit PHONE_TYPE_NONE
   * counts as no telephony.
   */
  private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    int type = (tm != null) ? tm.getPhoneType() : TelephonyManager.PHONE_TYPE_GSM;
    boolean hasTelephony = type != TelephonyManager.PHONE_TYPE_NONE;
    return hasTelephony;
  }

  /**
   * With a prepared service the text is the now-playing text wrapped in listening_to, skipped when
   * empty or equal to no_track, followed by the URI for items that show it. Otherwise describeItem
   * describes the activity playlist's current item. Anything still empty falls back to
   * listening_to with the app title; for example, an unprepared service and a current index of -1
   * give the app-title text.
   */
  private Intent buildShareIntent() {
    String description = "";
    if (audioService != null && audioService.isPrepared()) {
      String text = audioService.getNowPlayingText();
      if (text != null && text.length() > 0
        && !text.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, text);
      } else {
        text = "";
      }
      description += text;
      AudioItem item = audioService.getCurrentItem();
      if (item != null) {
        boolean shoutcast = item.shouldShowUri();
        if (shoutcast) {
          if (description.length() > 0) {
            description += " ";
          }
          description += item.getUri();
        }
      }
    } else {
      if (playlist != null) {
        int selection = playlist.getCurrentIndex();
        if (selection != -1) {
          AudioItem audioItem = playlist.getCurrentItem();
          description = describeItem(audioItem);
        }
      }
    }
    if (description.length() == 0) {
      String appName = ActivityHelper.getAppTitle(this, themeResId);
      description = getString(R.string.listening_to, appName);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, description);
    return intent;
  }

  /**
   * Before the options menu exists the request is only remembered; onCreateOptionsMenu shows the
   * spinner once refreshItem is set.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressPending = false;
    } else {
      refreshProgressPending = true;
    }
  }

  /**
   * Clears the pending flag even when there is no menu item, so a finished load is not replayed as
   * progress.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshProgressPending = false;
  }

  /**
   * Fetches the seek bar afresh each time and enables it only while the service plays this
   * playlist; then, once prepared, its maximum is the duration and its progress the position, with
   * -1 shown as 0:00 in the time fields. A playing service schedules progressUpdater one second
   * ahead, removing any queued copy first so only one is pending. Every active call attaches a new
   * seek listener and updates the play and pause buttons.
   */
  final void refreshSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      boolean audioActive = (audioService != null) && isPlaylistActive();
      if (audioActive) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());
          // Only a dropped or never-found title view triggers a reload of the title here.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int currentTime = audioService.getPosition();
          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            String timeString = TimeFormatter.format(currentTime);
            setCurrentTime(timeString);
          } else {
            seekBar.setProgress(0);
            String timeString = "0:00";
            setCurrentTime(timeString);
          }
          int totalTime = audioService.getDuration();
          if (totalTime != -1) {
            String timeString = TimeFormatter.format(totalTime);
            setTotalTime(timeString);
          } else {
            String timeString = "0:00";
            setTotalTime(timeString);
          }
          if (audioService.isPlaying()) {
            seekBar.removeCallbacks(progressUpdater);
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new Audio83074SeekBarListener(this));
        boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The field is published as the manager's current playlist before SAVE starts, so the service
   * saves this very object; the later PLAYLIST_SAVED broadcast needs no handling.
   */
  final void savePlaylistToManager() {
    final Intent intent = new Intent(
      "com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.action.SAVE", null, this,
      Audio83074_PlaylistManager.class);
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
      "Audio83074_playlist.json");
    Audio83074_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play hands the activity playlist to the service and plays its current index, or 0 without a
   * playlist. Previous and next go to the service when it plays this playlist; otherwise they only
   * move the activity playlist's index and redraw the list, without starting playback. The shuffle
   * box toggles the order, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
   * each with a toast.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
            playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
          setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        RepeatMode repeatMode = getRepeatMode();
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
          default:
            break;
        }
      }
    }
  }

  /**
   * The menu item id holds the row position from onCreateContextMenu, so listOffset is added back
   * to get the playlist index, and the group id picks the action. Unknown groups and an id of -1
   * go to the superclass; every other group returns true. Example: group 2 on row 3 sets track 3
   * as the notification sound.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int itemId = item.getItemId();
    boolean handled;
    if (itemId != -1) {
      int trackIndex = listOffset + itemId;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationEnabled) {
            setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmEnabled) {
            setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          }
          break;
        // Share describes the item with describeItem, falling back to listening_to with the app
        // title, and starts a plain-text ACTION_SEND.
        case 4:
          if (shareEnabled) {
            Intent intent;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(trackIndex);
              if (audioItem != null) {
                String description = describeItem(audioItem);
                String text = description.length() == 0
                  ? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeResId))
                  : description;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                  .show();
                intent = null;
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              intent = null;
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              audioItem.getType().isLiveStream();
              // Recorded before showDialog(3) because onPrepareDialog reads it to pick which
              // metadata loader to start.
              pendingInfoItem = audioItem;
              showDialog(3);
            }
          }
          break;
        // Groups 11 and 12 download a downloadable, non-live item, with auto-play for 11 and
        // without for 12; with no bound cache service they start AudioCacheService with a DOWNLOAD
        // intent instead.
        case 11:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isDownloadable()
              && !audioItem.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, true);
              } else {
                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isDownloadable()
              && !audioItem.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, false);
              } else {
                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        // Cancelling a download needs the bound cache service; without it the choice does nothing.
        case 13:
          if (playlist != null && cacheService != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          playTrack(trackIndex);
          break;
        case 15:
          playTrack(trackIndex);
          break;
        // Pause and stop act only on the row that is the service's current track of this playlist;
        // other rows are ignored.
        case 16:
          if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.reset();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;
        case 17:
          if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.reset();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;
        // Rewind: for the service's current track it seeks to 0 and clears the cached progress;
        // for any other track it only clears the cached progress, which needs the cache service.
        // The list is redrawn only when something changed.
        case 18:
          if (audioService != null && playlist != null) {
            boolean changed;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
              audioService.reset();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
              }
              changed = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
              changed = true;
            } else {
              changed = false;
            }
            if (changed) {
              BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
              if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        // Deletes the cached copy through the bound service, or through a DELETE intent to
        // AudioCacheService when none is bound.
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              if (cacheService != null) {
                cacheService.deleteItem(audioItem.getUri());
              } else {
                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Builds the screen, wires the controls, restores saved track-info and refresh state, and then
   * picks the playlist source: with the manager idle, an expandable playlist is requested through
   * requestPlaylistLoad and any other playlist is built at once from the resource arrays; with the
   * manager already loading, the activity waits for its broadcast and only shows the spinner while
   * it expands.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With View.NO_ID, the inflated controls keep the ids from their own layout, and the
      // later findViewById calls rely on those.
      stub.setInflatedId(View.NO_ID);
      View controls = stub.inflate();
      if (controls == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView) controls.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Keep the default text colour.
          }
        }
      }
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }
    if (themeResId == -1) {
      themeResId = ActivityHelper.getThemeId(this);
    }
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      ActivityHelper.setupActionBar(supportActionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
      ActivityHelper.applyTheme(this, supportActionBar, themeResId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    boolean trackInfoPending;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A fetch counts as pending when an item was mid-fetch or the info dialog was showing.
      trackInfoPending = pendingInfoItem != null ? true : showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      // A spinner requested before recreation is replayed once the options menu exists.
      refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      trackInfoPending = false;
    }
    pendingPlaylistSync = false;
    if (!Audio83074_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio83074_track_types,
        R.array.Audio83074_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A saved playlist up to one day old is reused unless track info is on screen.
        requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      } else {
        playlist = new PlaylistExpander(this)
          .setPath("Audio83074/playlist_513004_530702_83074")
          .setTracks(this, R.array.Audio83074_track_files, R.array.Audio83074_track_titles,
            R.array.Audio83074_track_descriptions, R.array.Audio83074_track_types)
          .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
          .setRepeatMode(getRepeatMode())
          .setOwner(getClass().getName())
          .build();
        updateListView(listView);
      }
    } else {
      // On a fresh start during a load the expandability is recomputed; after recreation the
      // restored values are kept.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83074_track_types,
          R.array.Audio83074_track_files);
      }
      if (Audio83074_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    ScreenHelper.applyTo(this);
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      rotation = defaultDisplay.getRotation();
    }
  }

  /**
   * Builds entries only for rows that map to a valid playlist index. Each entry's id is the row
   * position, not the track index, and onContextItemSelected adds listOffset back; the group id (6
   * info, 1 ringtone, 2 notification, 3 alarm, 4 share) tells it which action runs. The ringtone
   * entry also needs telephony, and track info needs a non-null item.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo absInfo) {
    super.onCreateContextMenu(menu, view, absInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) absInfo;
    int trackIndex = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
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

  /**
   * Dialog 0 is the about box, 2 shows track info and 3 is the indeterminate progress shown while
   * info loads; other ids go to the superclass. Each is created once and refilled by
   * onPrepareDialog each time it is shown.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 0:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;
      case 2:
        // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
        // scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Audio83074DialogClickListener(this))
          .setOnCancelListener(new Audio83074DialogCancelListener(this)).create();
        break;
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Audio83074LoadCancelListener(this));
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share provider gets an intent built now, describing what plays at menu creation. The
   * refresh entry stays only while needRefreshAction is set, and a spinner requested earlier is
   * shown as soon as the entry is found.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshProgressPending) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any info fetch, stops the blink timer, drops the service reference and clears the
   * frosting view's drawables.
   */
  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingInfoItem = null;
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
    audioService = null;
    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position,
      long rowId) {
    // Rows map to playlist indexes by adding listOffset; a negative result starts nothing.
    int trackIndex = listOffset + position;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, rowId);
  }

  /**
   * Unhandled items, and the shuffle items, which report false even after applying the order, fall
   * through to ActivityHelper.handleOptionsItem and then the superclass. The repeat items do
   * nothing without a playlist. Refresh saves the list position first so updateListView can scroll
   * back after expansion.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setPlayOrder(PlayOrder.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        setPlayOrder(PlayOrder.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.goto_current_track:
        int currentIndex = -1;
        if (playlist != null && isPlaylistActive()) {
          currentIndex = audioService.getPlaylist().getCurrentIndex();
        }
        // A service playing this playlist selects its current track's row; without one,
        // the "no current track" toast.
        if (currentIndex != -1) {
          // The playlist index is turned back into a row; track 7 with offset 0 selects row 7.
          getListView().setSelection(currentIndex - listOffset);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // Saving on every pause lets updateListView restore the position whenever the playlist
    // arrives.
    saveListPosition();
    retainingConfig = false;
  }

  /**
   * For dialog 2, each of artist, album, year, Shoutcast and description shows its heading, rule
   * line and text when non-empty and hides all three otherwise, while a missing title shows
   * track_has_no_title. For dialog 3 it starts the loader matching the pending item: a remote task
   * for live streams, an asset task on the opened file descriptor for asset items, and a metadata
   * extract task on the URI for the rest.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so it runs after this method returns, once the dialog's text
              // has been set.
              scrollView.post(new Audio83074ScrollToPositionRunnable(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      AudioItem item = pendingInfoItem;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          pendingInfoItem = item;
          MetadataLoadCallback listener = new MetadataLoadCallback(this, item);
          RemoteInfoTask task = new RemoteInfoTask(listener);
          trackInfoTask = task;
          task.execute(new String[]{item.getUri()});
        } else {
          pendingInfoItem = item;
          InfoLoadCallback listener = new InfoLoadCallback(this, item);
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            trackInfoTask = task;
            try {
              String fileName = item.getUri();
              String folder = (playlist != null) ? playlist.getFolder() : null;
              // Assets live under the playlist folder when one is set. For example, folder "audio"
              // with file "a.mp3" gives "audio/a.mp3". Without a playlist the file name is used.
              String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
              task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingInfoItem = null;
              if (handler != null) {
                handler.post(new ShowInfoRunnable(this, item));
              }
            }
          } else {
            MetadataExtractTask task = new MetadataExtractTask(listener);
            trackInfoTask = task;
            task.execute(new String[]{item.getUri()});
          }
        }
      } else if (handler != null) {
        handler.post(new Audio83074TrackInfoErrorRunnable(this));
      }
    }
  }

  /**
   * Checks the submenu entries matching the stored play order and repeat mode each time the menu
   * is shown; an unlisted repeat mode checks off.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        MenuItem checkedItem = subMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL
          ? R.id.shuffle_mode_off
          : R.id.shuffle_mode_on);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        switch (repeatMode) {
          case OFF:
            checkedId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            checkedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            checkedId = R.id.repeat_mode_all;
            break;
          default:
            checkedId = R.id.repeat_mode_off;
            break;
        }
        MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only an expandable playlist is refreshed on return: an EXPANDED status expands it again, SAVED
   * reloads the saved copy up to one day old, and any other status leaves it as is.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio83074_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        requestPlaylistLoad(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Held until onResume, which applies it to the list.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves list state, track-info fields and refresh flags under the keys onCreate reads back; the
   * scroll offset is taken and saved only while the info dialog shows.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service with its START action and the cache service, each only when not
   * already bound or requested, registers the three receivers once each and then refreshes the
   * seek bar; onStop undoes all of these.
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActivityHelper.updateActionBar(getSupportActionBar(), themeResId);
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
        AudioService.class);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
      bindService(intent, bindConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound && !cacheBindRequested) {
      cacheBindRequested = true;
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    refreshSeekBar();
  }

  /**
   * Saves an expandable playlist unless a save is already running, cancels the cache sync, unbinds
   * both services even when a bind is still pending, unregisters the receivers and resets the
   * flags so the next onStart binds and registers again.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable && !Audio83074_PlaylistManager.isSaving(this)) {
      savePlaylistToManager();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (serviceBound || bindRequested) {
      unbindService(bindConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheBound || cacheBindRequested) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindRequested = false;
    }
    if (audioServiceReceiver != null) {

      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Dropping the cached views forces fresh lookups after a restart, and a null title view also
    // makes refreshSeekBar reload the title.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Used by onStart and playTrack to bind the audio service and by onStop to unbind it.
   */
  private ServiceConnection bindConnection = new Audio83074AudioServiceConnection(this);

  private ServiceConnection cacheConnection;
  {
    // Runs during construction, before onCreate, so the connection exists before onStart binds
    // with it.
    cacheConnection = new Audio83074CacheServiceConnection(this);
  }

  /**
   * Started while playback of this playlist is paused, and stopped on the preparing, playing and
   * stopped states and in onDestroy.
   */
  RepeatingTimer blinkTimer = new RepeatingTimer(new Audio83074BlinkRunnable(this));

  /**
   * Posted by refreshSeekBar one second ahead while the service is playing.
   */
  Runnable progressUpdater = new Audio83074ProgressUpdateRunnable(this);
}
