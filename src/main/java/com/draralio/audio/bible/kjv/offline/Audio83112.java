/*
 * Hosts the track list and player controls for one built-in playlist and keeps its Playlist in
 * step with a bound AudioService and AudioCacheService. onStart binds both services and registers
 * three receivers that call back into this activity's package-visible members; onStop saves,
 * unbinds and unregisters. The playlist is either built directly from resource arrays or, when
 * expandable, loaded, expanded and saved by the Audio83112_PlaylistManager service, which answers
 * by broadcast. Repeat and shuffle choices persist in shared preferences and are pushed onto both
 * the activity's playlist and the service's. Buttons and menus become service intents, cache
 * requests or ringtone requests.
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

public class Audio83112 extends SherlockListActivity implements View.OnClickListener {

  /**
   * The same file name goes with every LOAD, EXPAND and SAVE request, so the manager reads and
   * writes one saved playlist.
   */
  private static final String PLAYLIST_FILE_NAME = "Audio83112_playlist.json";

  /**
   * Shared preferences file for REPEAT_MODE and PLAYLIST_MODE. The list scroll position and player
   * state go to the separate getPreferences(0) store instead.
   */
  private static final String PREFS_NAME =
      "com.draralio.audio.bible.kjv.offline.AudioActivity";

  /**
   * Static, so one helper serves every instance. onCreate asks it whether the action bar should
   * use home-as-up.
   */
  private static HomeAsUpHelper themeStyler = new HomeAsUpHelper();

  // Saved dialog state
  private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

  private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";

  private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";

  private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";

  private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";

  private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

  private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

  private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  /**
   * Key for pendingInfoItem. Its presence on restore tells onCreate that a track-info fetch was
   * under way.
   */
  private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";

  // Saved state
  private static final String BUNDLE_TITLE = "StatusText";

  /**
   * Key for progressActionPending, so a spinner requested before the menu existed is still shown
   * after a restore.
   */
  private static final String BUNDLE_START_PROGRESS = "StartProgressWhenActionReady";

  private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";

  private static final String BUNDLE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Key for the ListView's own saved state, written in onSaveInstanceState and applied once in
   * onResume.
   */
  private static final String BUNDLE_LISTVIEW_STATE = "listState";

  private static boolean autoFollowEnabled = true;

  /**
   * Set once in onCreate from ActivityHelper.getThemeId and then passed to ActivityHelper's theme,
   * action bar and app-title calls. A value of -1 means it has not been set yet.
   */
  int lastRotation = -1;

  /**
   * The current cache-state task. refreshViews cancels it before starting a new one, and onStop
   * cancels and clears it.
   */
  private Audio83112CacheRefreshTask prepareTask;

  private Audio83112$PlaylistManagerReceiver playlistReceiver;

  /**
   * The menu's refresh item. It is null before the menu is built or when the refresh action was
   * removed, and show/hideProgressAction set its action view.
   */
  private MenuItem refreshItem;

  /**
   * True when a spinner was requested while refreshItem was still null. onCreateOptionsMenu
   * replays the request.
   */
  private boolean progressActionPending;

  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It follows playlistExpandable in
   * onCreate.
   */
  private boolean needActionRefresh;

  /**
   * Content view of the track-info dialog, created in onCreateDialog and filled in
   * onPrepareDialog.
   */
  private View trackInfoView;

  /**
   * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState only while that
   * dialog is showing.
   */
  int trackInfoScrollY;

  /**
   * The trackInfo strings fill the track-info dialog, and a null or empty value hides its section.
   * All of them round-trip through the saved bundle.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Saved with the instance state. When set, or when a fetch is pending, onCreate requests a
   * playlist load with a max age of 0.
   */
  boolean showingTrackInfo;

  /**
   * The item whose details are being fetched for the progress dialog. It is saved as a Parcelable,
   * and when restored it marks that the dialog must come back.
   */
  AudioItem pendingInfoItem;

  /**
   * The running metadata task for the progress dialog, kept so that onDestroy can cancel it.
   */
  Cancelable infoTask;

  /**
   * Result of Playlist.isExpandable for the track resource arrays. It decides whether onRestart
   * reloads or re-expands and whether onStop saves.
   */
  private boolean playlistExpandable;

  /**
   * When set, the next refreshList with both a playlist and a bound service may auto-play track 0
   * and then clear the flag. onCreate resets it to false.
   */
  boolean initialLoadPending;

  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean configChangePending;

  /**
   * ListView state from the bundle, held from onRestoreInstanceState until onResume applies and
   * clears it.
   */
  private Parcelable listState;


  /**
   * Builds the share or status line for one item. It takes the title, adds the artist, album and
   * year that are present in parentheses joined by ", ", then adds the URI when shouldShowUri is
   * true. With no title it falls back to the URI alone. For example, title "T", artist "A", album
   * "B" and no year give "T (A, B)". A null item, or one with neither a title nor a URI, yields
   * "".
   */
  private String describeItem(AudioItem item) {
    String info = null;

    if (item != null) {
      info = item.getTitle();

      if ((info != null) && (info.length() > 0)) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasAlbum = ((album != null) && (album.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));

        // Only the fields present are listed, and each one after the first is preceded by ", ". So
        // an album "B" and year "Y" alone give " (B, Y)".
        if (hasArtist || hasAlbum || hasYear) {
          info = info + " (";
          if (hasArtist) {
            info = info + artist;
            if (hasAlbum) {
              info = info + ", " + album;
            }
            if (hasYear) {
              info = info + ", " + year;
            }
          } else if (hasAlbum) {
            info = info + album;
            if (hasYear) {
              info = info + ", " + year;
            }
          } else if (hasYear) {
            info = info + year;
          }
          info = info + ")";
        }
        if (item.shouldShowUri()) {
          if (info.length() > 0) {
            info = info + " ";
          }
          info = info + item.getUri();
        }
      } else {
        info = item.getUri();
        if ((info == null) || (info.length() <= 0)) {
          info = "";
        } else {
          info = item.getUri();
        }
      }
    } else {
      info = "";
    }

    // A non-empty description passes through the listening_to format string; an empty one gives
    // "" so the caller falls back to the app title.
    return (info.length() > 0 ? getString(R.string.listening_to, info) : "");
  }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists and that the
   * position names an item. The first check that fails shows a long toast naming the sound type
   * where one applies. On success it starts SetRingtoneService with the item, the playlist folder
   * and the tone type, and the reply reaches Audio83112$SetRingtoneReceiver.
   */
  private void setRingtone(int position, int toneType) {
	  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	      if (playlist != null) {
	        AudioItem item = null;

	        if (playlist.isValidIndex(position)) {
	          item = playlist.getItem(position);
	        }

	        if (item != null) {
	          // Live streams are refused. A ringtone also needs isPhoneIdle to be true, while
	          // notification and alarm sounds skip that check; a failed check shows the
	          // unable_to_set_ringtone_on_wifi toast.
	          if (item.getType().isLiveStream()) {
	            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(toneType)),
                Toast.LENGTH_LONG).show();
	          } else if (isPhoneIdle() || (toneType != RingtoneManager.TYPE_RINGTONE)) {
	            Intent intent = new Intent(this, SetRingtoneService.class);
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM",
	                            (Parcelable)item);
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
	                            playlist.getFolder());
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
	                            toneType);
	            startService(intent);
	          } else {
	            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
	                           Toast.LENGTH_LONG).show();
	          }
	        } else {
	          Toast.makeText(this, R.string.error_could_not_get_selected_item,
	                         Toast.LENGTH_LONG).show();
	        }
	      } else {
	        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	      }
	    } else {
	      Toast.makeText(this,
	          getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(toneType)),
	          Toast.LENGTH_LONG).show();
	    }
  }

  /**
   * Asks Audio83112_PlaylistManager to LOAD the saved playlist file with the given max age in
   * milliseconds. The answer is handled by Audio83112$PlaylistManagerReceiver, which falls back to
   * expandPlaylist on PLAYLIST_NOT_LOADED.
   */
  private void requestPlaylistLoad(long maxAgeInMillis) {
    Intent intent =
        new Intent("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.LOAD",
                   null, this, Audio83112_PlaylistManager.class);
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILE_NAME);
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    maxAgeInMillis);
    startService(intent);
  }

  /**
   * Shows the playlist in the list. The first call creates the PlaylistAdapter, and later calls
   * only swap its playlist. It then restores the scroll position that savePlaybackState stored and
   * may start the initial auto-play. A null listView makes the call do nothing.
   */
  void refreshList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(
          new PlaylistAdapter(this, playlist,
                              R.layout.audio_list_row_audio83112));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(0);
      if (prefs != null) {
        // Defaults of 0 put the first row at the top when nothing has been saved yet.
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      if (initialLoadPending && (playlist != null) && (audioService != null)) {
        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.shouldAutoPlay() ||
            (audioService.isIdle() && !isPlaying)) {
          playTrackAt(0);
        }
        // The flag is cleared only when both the playlist and the service were present. A call
        // made before the service is bound therefore leaves the auto-play check for a later
        // refresh.
        initialLoadPending = false;
      }
    }
  }

  /**
   * Shows the on icon for SHUFFLE and the off icon for anything else. If the indicator view is
   * absent, nothing changes.
   */
  void updateShuffleIndicator(PlayOrder playOrder) {
    ImageView indicatorView =
        (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicatorView != null) {
      switch (playOrder) {
        case SEQUENTIAL:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;
            default:
              indicatorView.setImageDrawable(
                getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_off));
              break;
          }
    }
  }

  /**
   * Applies a play order to the activity's playlist and shuffles it for SHUFFLE, then applies the
   * same order to the service's playlist. It updates the icon, stores the order under
   * PLAYLIST_MODE for getShuffleMode, and toasts statusText when it is non-empty. The options menu
   * passes null, so only the indicator tap shows a toast.
   */
  private void setShuffleMode(PlayOrder playOrder, String statusText) {
    if (playlist != null) {
      playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist =
        (audioService != null ? audioService.getPlaylist() : null);
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        // The service's list is shuffled here only when there is no activity list or hasSameOrder is
        // false for it. Otherwise only its play order is set.
        if ((playlist == null) ||
            !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(playOrder);

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored as the enum name so that getShuffleMode can read it back with PlayOrder.valueOf.
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }

    if ((statusText != null) && (statusText.length() > 0)) {
      showStatusToast(statusText);
    }
  }

  /**
   * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
   */
  void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView indicatorView =
        (ImageView)findViewById(R.id.indicator_repeat);

    if (indicatorView != null) {
      switch (repeatMode) {
        case OFF:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_repeat_all));
          break;
        default:
          indicatorView.setImageDrawable(
            getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Sets the mode on the service and on the activity's playlist separately, because the service's
   * playlist need not be the activity's object. It then updates the icon, stores REPEAT_MODE for
   * getRepeatMode, and toasts statusText when it is non-empty.
   */
  private void setRepeatMode(RepeatMode repeatMode,
                             String statusText) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if ((statusText != null) && (statusText.length() > 0)) {
      showStatusToast(statusText);
    }
  }

  /**
   * One Toast is reused for every status message, so a new message replaces the text of the
   * existing toast instead of creating another.
   */
  private Toast statusToast = null;

  private void showStatusToast(String statusText) {
    if ((statusText != null) && (statusText.length() > 0)) {
      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (statusToast != null) {
        statusToast.setText(statusText);
        statusToast.show();
      }
    }
  }

  private ImageButton playButton;

  private ImageButton pauseButton;

  /**
   * Makes pause visible and play gone when playing, and the reverse otherwise. The buttons are
   * looked up on first use and cached.
   */
  void updatePlayPauseButtons(boolean playing) {
    // A service busy with some other playlist still leaves the play button showing here.
    playing = (playing && isPlayingPlaylist());

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and a file exists at the path
   * the cache service gives for that URI. With the cache service unbound, every URI reads as not
   * cached.
   */
  boolean isCachedFile(String uri) {
    return ((cacheService != null) && (uri != null) && (uri.length() > 0) &&
            new File(cacheService.getFilePath(uri)).exists());
  }

  /**
   * Moves the playlist cursor to index, gives the playlist to the service, turns auto-play off and
   * starts the service's play action with TRACK_INDEX. If the service is not marked bound, it
   * binds again with the same intent; otherwise the seek bar refreshes at once. While audioService
   * is null, nothing is sent, although the cursor still moves.
   */
  private void playTrackAt(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // Used only to check that the adapter has a row at index; the item itself is not sent.
    AudioItem selection = (AudioItem)getListAdapter().getItem(index);
    if (selection != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.reset();
        audioService.setAutoPlay(false);
        Intent startIntent =
            new Intent(audioService.getPlayAction(),
                       null, this, audioService.getClass());
        startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
        startService(startIntent);

        // Dropping the cached title view lets the next updateSeekBar set the title from the
        // service.
        trackTitleView = null;
        if (!serviceBound) {
          serviceStarting = true;
          bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Hands loadedPlaylist to the service and resets it. When the service's playlist is the same
   * playlist, it first carries over the service's current track and playback state. If the service
   * holds a playlist that is neither identical to the activity's nor the same as loadedPlaylist,
   * the method returns and the service keeps its own. A service with no playlist simply receives
   * the loaded one.
   */
  void syncWithPlaylistService(Playlist loadedPlaylist) {
    if ((audioService != null) && (loadedPlaylist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // When the service already holds the activity's own object, its cursor is left alone and
        // only the state is copied.
        if (!servicePlaylist.isIdentical(playlist)) {
          if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
            return;
          }
          // Find the service's current track in the loaded playlist
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only while the loaded list holds the item being played
          // at that index. Otherwise the item is searched for in the loaded list, first as an item
          // and then by URI, with -1 meaning not found.
          if ((index == -1) || !loadedPlaylist.isValidIndex(index) ||
              !AudioItem.isSameItem(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = loadedPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = loadedPlaylist.indexOfUri(currentItem.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index that is still -1 or out of range leaves the loaded playlist's cursor
          // untouched.
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        // The loaded playlist takes on the service's current playback state before the service
        // receives it.
        loadedPlaylist.setState(audioService.getState());
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.reset();
    }
  }

  private TextView totalTimeView;

  private void setTotalTimeText(String time) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }

  /**
   * Maps the three RingtoneManager types to their display names for toasts. Any other type throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(int toneType) {
    String name = null;

    switch (toneType) {
      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + toneType);
    }

    return (name);
  }

  /**
   * Package-visible so that Audio83112$AudioServiceReceiver can make it visible again after
   * stopping the ticker.
   */
  TextView currentTimeView;

  void setCurrentTimeText(String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  private TextView trackTitleView;

  /**
   * The last text given to setTrackTitle, kept even when no title view exists. It is saved in the
   * bundle, and the receivers compare it with the no_track string.
   */
  String statusText;

  final void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Starts a fresh expansion. It builds a playlist with the stored shuffle and repeat modes but
   * makes no setTracks call, unlike the non-expandable branch of onCreate. It publishes that
   * playlist as the manager's current one and asks the manager to EXPAND it from the four track
   * resource arrays and save afterwards. The spinner stays up until a PLAYLIST_EXPANDED or
   * ERROR_EXPANDING broadcast reaches Audio83112$PlaylistManagerReceiver. If build returns null, a
   * toast appears and the list is redrawn with the existing playlist.
   */
  final void expandPlaylist() {
    Intent startIntent =
        new Intent("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.EXPAND", null,
                   getApplicationContext(), Audio83112_PlaylistManager.class);
    Playlist newPlaylist =
      new PlaylistExpander(this)
        .setPath("Audio83112/playlist_513004_530702_83112")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
    if (newPlaylist != null) {
      // The playlist travels through the manager's static slot, because the intent carries only
      // resource ids, the file name and the save flag.
      Audio83112_PlaylistManager.setCurrentPlaylist(newPlaylist);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                           R.array.Audio83112_track_files);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                           R.array.Audio83112_track_titles);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                           R.array.Audio83112_track_descriptions);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                           R.array.Audio83112_track_types);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                           PLAYLIST_FILE_NAME);
      startIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                           true);
      startService(startIntent);

      showProgressAction();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
                     Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Reads REPEAT_MODE and defaults to OFF when it is unset. A stored name that matches no
   * RepeatMode makes valueOf throw. The playlist, service and OFF fallbacks apply only when the
   * preferences object is null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      String repeatSetting =
          prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatSetting);
    }

    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return (repeatMode);
  }

  /**
   * Follows the same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
   */
  final PlayOrder getShuffleMode() {
    PlayOrder playOrder = null;

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      String shuffleSetting =
          prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
      playOrder = PlayOrder.valueOf(shuffleSetting);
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

    return (playOrder);
  }

  /**
   * Stores the first visible row and its top pixel offset under listIndex and listTop for
   * refreshList. It also stores the playlist's state name and current index when a playlist
   * exists. With no child views, the saved offset is 0.
   */
  private void savePlaybackState() {
    int firstVisible = getListView().getFirstVisiblePosition();
    View topChild = getListView().getChildAt(0);
    int top = ((topChild == null) ? 0 : topChild.getTop());
    SharedPreferences prefs = getPreferences(0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", firstVisible);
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
    // An older task is told to stop, possibly interrupting it, before the new one starts.
    if (prepareTask != null) {
      prepareTask.cancel(true);
    }
    prepareTask = new Audio83112CacheRefreshTask();
    // The task gets its activity through a field, so the field has to be set before execute.
    prepareTask.activity = this;
    prepareTask.execute();
  }

  /**
   * The check behind most of the UI: the service exists, this activity has a playlist, and the
   * service's playlist is the same playlist by isSamePlaylist, not necessarily the same object.
   */
  final boolean isPlayingPlaylist() {
    return ((audioService != null) && (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * True when no telephony service is available or the phone type is anything other than
   * PHONE_TYPE_NONE. It does not look at call state.
   */
  private boolean isPhoneIdle() {
    TelephonyManager telephony =
      (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return ((telephony == null) ||
            (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
  }

  /**
   * Builds an ACTION_SEND text/plain intent. A prepared service supplies its now-playing text
   * unless that equals the no_track string, plus the current item's URI when shouldShowUri is
   * true. Otherwise the activity playlist's current item goes through describeItem. If neither
   * gives any text, the message is listening_to with the app title.
   */
  private Intent buildShareIntent() {
    String info = "";
    if ((audioService != null) &&
        audioService.isPrepared()) {
      String trackTitle = audioService.getNowPlayingText();
      if ((trackTitle != null) &&
          (trackTitle.length() > 0) &&
          !trackTitle.equals(getString(R.string.no_track))) {
        info = getString(R.string.listening_to, trackTitle);
      }

      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && item.shouldShowUri()) {
        if (info.length() > 0) {
          info = info + " ";
        }
        info = info + item.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      info = describeItem(playlist.getCurrentItem());
    }

    if (info.length() == 0) {
      info = getString(R.string.listening_to,
                               ActivityHelper.getAppTitle(this, lastRotation));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, info);

    return (intent);
  }

  /**
   * Puts an indeterminate progress view on the refresh item. Before the menu exists, it only
   * records the request in progressActionPending for onCreateOptionsMenu.
   */
  private void showProgressAction() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressActionPending = false;
    } else {
      progressActionPending = true;
    }
  }

  /**
   * Clears the progress view and any pending request; when refreshItem is null, only the flag
   * changes.
   */
  final void hideProgressAction() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressActionPending = false;
  }

  /**
   * Offset from a list row to a playlist index. It is added in onListItemClick,
   * onCreateContextMenu and onContextItemSelected, and subtracted for goto_current_track.
   */
  private int listOffset;

  private ImageView frostingView;

  SeekBar seekBar;

  boolean seekingFlag = false;

  /**
   * The receiver starts it when playback pauses and stops it on the other states, setting the
   * current-time view visible each time it stops it. onDestroy also stops it.
   */
  RepeatingTimer positionTicker = new RepeatingTimer(new Audio83112Blinker(this));

  /**
   * Looks up the seek bar on every call because onStop drops the reference. When the service plays
   * this playlist and is prepared, it sets the maximum to the duration, shows the position and
   * total time, and schedules progressUpdater one second out while playing; if not prepared,
   * progress is 0. Each call installs a fresh Audio83112SeekBarListener. When the service plays
   * something else or is unbound, the bar is disabled.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if ((audioService != null) && isPlayingPlaylist()) {
        seekBar.setEnabled(true);

        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());

          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();
          // A value of -1 from getPosition means there is no position, shown as progress 0 and
          // "0:00".
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int durationMillis = audioService.getDuration();
          if (durationMillis != -1) {
            setTotalTimeText(TimeFormatter.format(durationMillis));
          } else {
            setTotalTimeText("0:00");
          }

          if (audioService.isPlaying()) {
            // Removing the callback first keeps a single pending update, so repeated calls do not
            // stack one-second callbacks.
            seekBar.removeCallbacks(progressUpdater);
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new Audio83112SeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Package-visible for the receivers and connection helpers. It is nulled in onDestroy, and
   * callers here check it for null first.
   */
  AudioService audioService;

  private Audio83112$AudioServiceReceiver audioServiceReceiver;

  /**
   * Used for every bind and unbind of the audio service, from onStart, playTrackAt and onStop.
   */
  private ServiceConnection audioConnection =
      new Audio83112AudioConnection(this);

  private Audio83112$SetRingtoneReceiver ringtoneReceiver;

  Playlist playlist;

  /**
   * Together with cacheBindRequested, it suppresses the cache bind in onStart and triggers the
   * cache unbind in onStop, which resets both.
   */
  boolean autoPlayRequested;
  private boolean cacheBindRequested = false;

  boolean serviceBound = false;

  /**
   * Marks a bind in progress so that onStart does not bind twice and playTrackAt binds only while
   * serviceBound is false. onStop unbinds when either flag is set.
   */
  private boolean serviceStarting = false;

  AudioCacheService cacheService;

  private ServiceConnection cacheConnection = 
    new Audio83112CacheConnection(this);

  /**
   * These flags gate the matching context-menu entries and their handling in
   * onContextItemSelected.
   */
  private boolean ringtoneMenuEnabled = true;

  private boolean notificationMenuEnabled = true;

  private boolean alarmMenuEnabled = true;

  private boolean shareMenuEnabled = true;

  private boolean shareOptionEnabled = true;

  private PlayerType streamType = PlayerType.STREAM;

  /**
   * Main-thread handler that onPrepareDialog uses to post track-info results and error toasts.
   */
  private final Handler mainHandler = new Handler();

  /**
   * Asks the manager to SAVE to PLAYLIST_FILE_NAME. The playlist itself goes through the manager's
   * static current-playlist slot, which is set just before the request. The PLAYLIST_SAVED reply
   * is received but changes nothing.
   */
  final void savePlaylist() {
    Intent intent =
        new Intent("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.action.SAVE", null,
                   this, Audio83112_PlaylistManager.class);
    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILE_NAME);
    Audio83112_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private int displayRotation = -1;

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      int viewId = view.getId();

      // Play gives the activity's playlist to the service and resets it, then starts at the
      // playlist's current index, or 0 without a playlist. Pressing play therefore switches the
      // service to this list even if it held another.
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent startIntent =
              new Intent(audioService.getPlayAction(),
                         null, this, audioService.getClass());
          startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                               (playlist != null ? playlist.getCurrentIndex() : 0));
          startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
          startService(startIntent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent pauseIntent =
              new Intent(audioService.getPauseAction(),
                         null, this, audioService.getClass());
          startService(pauseIntent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent stopIntent =
              new Intent(audioService.getStopAction(),
                         null, this, audioService.getClass());
          startService(stopIntent);
        }
      } else if (viewId == R.id.prev) {
        // Prev and next go to the service only when it is playing this playlist. Otherwise they
        // move the activity's own cursor and redraw the list without starting playback.
        if (isPlayingPlaylist()) {
          Intent prevIntent =
              new Intent(audioService.getPreviousAction(),
                         null, this, audioService.getClass());
          startService(prevIntent);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent nextIntent =
              new Intent(audioService.getNextAction(),
                         null, this, audioService.getClass());
          startService(nextIntent);
        } else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        // Each tap toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not the
        // playlist's.
        PlayOrder mode = getShuffleMode();
        if (mode == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE,
                         getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlayOrder.SEQUENTIAL,
                         getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // Each tap steps from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
        // the new mode.
        RepeatMode repeatMode = getRepeatMode();

        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                          getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                          getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF,
                          getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /**
   * Each entry's item id is its list row, which becomes a playlist index after adding listOffset,
   * and its group id picks the action. A handled group returns true even when a guard, such as a
   * disabled flag or a null playlist, skips the work. An unknown group returns super's result
   * directly, and an item id of -1 also goes to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean processed = false;
    int position = item.getItemId();

    if (position != -1) {
      position += listOffset;
      switch (item.getGroupId()) {
        // Groups 1 to 3 set the item as ringtone, notification sound or alarm sound through
        // setRingtone.
        case 1:
          if (ringtoneMenuEnabled) {
            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationMenuEnabled) {
            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmMenuEnabled) {
            setRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        // Group 4 shares describeItem's text, or listening_to with the app title when that text is
        // empty.
        case 4:
          if (shareMenuEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem shareItem = playlist.getItem(position);
              if (shareItem != null) {
                String info = describeItem(shareItem);
                if (info.length() == 0) {
                  info = getString(R.string.listening_to,
                                           ActivityHelper.getAppTitle(this, lastRotation));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, info);
              } else {
                Toast.makeText(this,
                      R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                             Toast.LENGTH_LONG).show();
            }

            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        // Group 6 records the item and opens dialog 3, whose onPrepareDialog starts the metadata
        // fetch.
        case 6:
          if (playlist != null) {
            AudioItem pendingItem = playlist.getItem(position);
            if (pendingItem != null) {
              pendingItem.getType().isLiveStream();
              pendingInfoItem = pendingItem;
              showDialog(3);
            }
          }
          break;
        // Groups 11 and 12 download a downloadable, non-live item, either through a direct call to
        // the bound cache service or through a DOWNLOAD intent. Group 11 passes true and group 12
        // passes false, both as the last download argument and as the AUTOPLAY extra.
        case 11:
          if (playlist != null) {
            AudioItem downloadItem = playlist.getItem(position);
            if (downloadItem != null) {
              if (downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream()) {
                if (cacheService != null) {
                  cacheService.download(downloadItem.getUri(), false, true);
                } else {
                  Intent downloadIntent =
                      new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                          downloadItem.getUri());
                  downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                  startService(downloadIntent);
                }
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            AudioItem downloadItem = playlist.getItem(position);
            if (downloadItem != null) {
              if (downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream()) {
                if (cacheService != null) {
                  cacheService.download(downloadItem.getUri(), false, false);
                } else {
                  Intent downloadIntent =
                      new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                          downloadItem.getUri());
                  downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                }
              }
            }
          }
          break;
        // Group 13 cancels a download, and only through a bound cache service.
        case 13:
          if ((playlist != null) && (cacheService != null)) {
            AudioItem cancelItem = playlist.getItem(position);
            if (cancelItem != null) {
              cacheService.cancelDownload(cancelItem.getUri());
            }
          }
          break;
        // Groups 14 and 15 both play the item.
        case 14:
          playTrackAt(position);
          break;
        case 15:
          playTrackAt(position);
          break;
        // Groups 16 and 17 pause or stop only when the row is the current track of the playlist
        // the service is playing. The service is reset and auto-play turned off first.
        case 16:
          if ((audioService != null) && (playlist != null) &&
              (playlist.isSamePlaylist(audioService.getPlaylist()) &&
               playlist.isCurrentIndex(position))) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent pauseIntent =
                new Intent(audioService.getPauseAction(),
                          null, this, audioService.getClass());
            startService(pauseIntent);
          }
          break;
        case 17:
          if ((audioService != null) && (playlist != null) &&
              (playlist.isSamePlaylist(audioService.getPlaylist()) &&
               playlist.isCurrentIndex(position))) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent stopIntent =
                new Intent(audioService.getStopAction(),
                          null, this, audioService.getClass());
            startService(stopIntent);
          }
          break;
        // Group 18 rewinds. For the service's current track, it seeks to 0 and zeroes the cached
        // progress. For any other row, it only zeroes the cached progress, which requires the
        // cache service. The list is redrawn only when something changed.
        case 18:
          if ((audioService != null) && (playlist != null)) {
            boolean modified = false;

            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
              audioService.reset();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);

              if (cacheService != null) {
                cacheService.setProgress(playlist.getItemUri(position), 0);
              }

              modified = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(position), 0);
              modified = true;
            }

            if (modified) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        // Group 19 deletes the item from the cache service, either directly or through a DELETE
        // intent.
        case 19:
          if (playlist != null) {
            AudioItem removeItem = playlist.getItem(position);
            if (removeItem != null) {
              if (cacheService != null) {
                cacheService.deleteItem(removeItem.getUri());
              } else {
                Intent removeIntent =
                    new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null,
                               getApplicationContext(), AudioCacheService.class);
                removeIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                      removeItem.getUri());
                startService(removeIntent);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      processed = true;
    } else {
      processed = super.onContextItemSelected(item);
    }

    return (processed);
  }

  /**
   * Inflates the controls, wires the buttons, applies the theme and restores saved dialog and
   * title state. It then obtains the playlist: directly from resources when it is not expandable,
   * and otherwise by a LOAD request. If the manager is already loading or expanding, its broadcast
   * delivers the playlist instead.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the ids from the music_controls layout, which the lookups below depend on.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView control = (TextView)inflated.findViewById(R.id.track_title);
        if (control != null) {
          try {
            // A color that fails to parse is skipped, and the layout's own color stays.
            control.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Ignore
          }
        }
      }
    }

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View shuffleIndicatorView = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicatorView != null) {
      shuffleIndicatorView.setOnClickListener(this);
    }
    View repeatIndicatorView = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicatorView != null) {
      repeatIndicatorView.setOnClickListener(this);
    }

    if (lastRotation == -1) {
      lastRotation = ActivityHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActivityHelper.setupActionBar(actionBar, false,
		      themeStyler.shouldUseHomeAsUp(this, "classic"));
      ActivityHelper.applyTheme(this, actionBar, lastRotation);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // An ARGB value with alpha 0x7F, so the background is about half transparent.
      frosting.setBackgroundColor(0x7F333333);
    }

    boolean needRestoreDialog = false;

    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
      pendingInfoItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
      if (pendingInfoItem != null) {
        needRestoreDialog = true;
      }
      trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);

      // The saved title is shown again right away, before any service broadcast arrives.
      statusText = savedInstanceState.getString(BUNDLE_TITLE);
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      progressActionPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS);
      needActionRefresh = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE);
    }

    initialLoadPending = false;
    // When the manager is idle, expandability is decided now; a busy manager reports its result by
    // broadcast.
    if (!Audio83112_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable =
          Playlist.isExpandable(this, R.array.Audio83112_track_types,
                     R.array.Audio83112_track_files);
      if (playlistExpandable) {
        needActionRefresh = true;
        // Uses a one-day max age (86,400,000 ms), or 0 when the track-info dialog or its fetch is
        // being restored.
        requestPlaylistLoad((!showingTrackInfo && !needRestoreDialog ?
                             86400000L : 0L));
      } else {
        // Non-expandable case: the playlist is built at once from the four track arrays and shown,
        // without the manager.
        playlist =
            new PlaylistExpander(this)
                .setPath("Audio83112/playlist_513004_530702_83112")
                .setTracks(this, R.array.Audio83112_track_files,
                         R.array.Audio83112_track_titles,
                         R.array.Audio83112_track_descriptions,
                         R.array.Audio83112_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        refreshList(listView);
      }
    } else {
      // Expandability is recomputed only on a fresh start; after a restore, the saved flag is
      // kept.
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.isExpandable(this, R.array.Audio83112_track_types,
                           R.array.Audio83112_track_files);
        needActionRefresh = playlistExpandable;
      }
      // An expansion already under way brings the spinner back, or defers it until the menu
      // exists.
      if (Audio83112_PlaylistManager.isExpanding(this)) {
        showProgressAction();
      }
    }

    // The volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.applyTo(this);

    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * For a valid row, offers track info (only when the item exists), ringtone (only when
   * isPhoneIdle is true), notification, alarm and share entries. Each entry is its own group and
   * uses the row position as its item id for onContextItemSelected. A missing playlist or an
   * invalid row leaves the menu empty.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info =
      (AdapterView.AdapterContextMenuInfo)menuInfo;

    int position = info.position + listOffset;
    if ((playlist != null) &&
        playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneMenuEnabled && isPhoneIdle()) {
        menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
      }
      if (notificationMenuEnabled) {
        menu.add(2, info.position, Menu.NONE,
                 R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 is the about box and dialog 2 is the track-info dialog built around trackInfoView.
   * Dialog 3 is an indeterminate progress dialog whose cancel goes to
   * Audio83112CancelLoadingOnCancel. Other ids go to super.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case 0:
        dialog =
          AboutDialogFactory.createAboutDialog(this);
        break;
      case 2:
        trackInfoView = LayoutInflater.from(this)
                         .inflate(R.layout.audio_track_info, null);
        dialog =
          new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
               android.R.string.ok, new Audio83112DismissFlagOnClick(this))
            .setOnCancelListener(new Audio83112DismissFlagOnCancel(this))
            .create();
        break;
      case 3:
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new Audio83112CancelLoadingOnCancel(this));
        dialog = progress;
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return (dialog);
  }

  /**
   * The share provider gets a share intent built now, so its text reflects the moment the menu was
   * created. The refresh item is kept only when needActionRefresh holds, and a spinner requested
   * earlier is attached to it here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareOptionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider =
                          (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    if (needActionRefresh) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressActionPending) {
        showProgressAction();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return (super.onCreateOptionsMenu(menu));
  }

  /**
   * Cancels any track-info fetch, stops the ticker and drops the service reference; onStop has
   * already unbound the services.
   */
  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();

    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingInfoItem = null;

    if (positionTicker != null) {
      positionTicker.stop();
    }

    audioService = null;

    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  /**
   * A tap plays the tapped row; the tap is ignored when adding listOffset gives a negative index.
   */
  @Override
  protected void onListItemClick(ListView listView, View view,
                                 int position, long id) {
    int trackIndex = position + listOffset;
    if (trackIndex >= 0) {
      playTrackAt(trackIndex);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Items this switch leaves unprocessed are offered to ActivityHelper.handleOptionsItem and then
   * to super. These include both shuffle choices, and the repeat choices when there is no
   * playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent stopIntent =
              new Intent(audioService.getStopAction(),
                         null, this, audioService.getClass());
          startService(stopIntent);
        }
        processed = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so that refreshList can restore it when the new
        // expansion arrives.
        savePlaybackState();
        expandPlaylist();
        processed = true;
        break;
      case R.id.share:
        Intent shareIntent = buildShareIntent();
        startActivity(shareIntent);
        processed = true;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          processed = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          processed = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          processed = true;
        }
        break;
      case R.id.goto_current_track:
        int currentIndex = -1;
        if (isPlayingPlaylist()) {
          currentIndex = audioService.getPlaylist().getCurrentIndex();
        }
        // A service playing this playlist selects its current track's row; without one,
        // the "no current track" toast.
        if (currentIndex != -1) {
          getListView().setSelection(currentIndex - listOffset);
        } else {
          Toast.makeText(this, R.string.no_current_track,
                         Toast.LENGTH_LONG).show();
        }
        processed = true;
        break;
    }

    if (!processed) {
      if (!ActivityHelper.handleOptionsItem(this, item)) {
        processed = super.onOptionsItemSelected(item);
      } else {
        processed = true;
      }
    }
    return (processed);
  }

  /**
   * Saving here gives refreshList the scroll position to restore.
   */
  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    savePlaybackState();
    configChangePending = false;
  }

  /**
   * For dialog 2, shows each trackInfo field together with its heading and divider, or hides all
   * three when the field is empty; a missing title shows track_has_no_title instead. For dialog 3,
   * starts the fetch that suits the pending item.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      if (showingTrackInfo && (trackInfoView != null)) {
        TextView control = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (control != null) {
          if ((trackInfoTitle != null) &&
              (trackInfoTitle.length() > 0)) {
            control.setText(trackInfoTitle);
          } else {
            control.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading =
            (View)trackInfoView.findViewById(R.id.artist_heading);
        View artistHeadingLine =
            (View)trackInfoView.findViewById(R.id.artist_line);
        control = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) &&
            (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistHeadingLine != null) {
            artistHeadingLine.setVisibility(View.VISIBLE);
          }
          if (control != null) {
            control.setText(trackInfoArtist);
            control.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistHeadingLine != null) {
            artistHeadingLine.setVisibility(View.GONE);
          }
          if (control != null) {
            control.setVisibility(View.GONE);
          }
        }

        View albumHeading =
            (View)trackInfoView.findViewById(R.id.album_heading);
        View albumHeadingLine =
            (View)trackInfoView.findViewById(R.id.album_line);
        control = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) &&
            (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumHeadingLine != null) {
            albumHeadingLine.setVisibility(View.VISIBLE);
          }
          if (control != null) {
            control.setText(trackInfoAlbum);
            control.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumHeadingLine != null) {
            albumHeadingLine.setVisibility(View.GONE);
          }
          if (control != null) {
            control.setVisibility(View.GONE);
          }
        }

        View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
        View yearHeadingLine = (View)trackInfoView.findViewById(R.id.year_line);
        control = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) &&
            (trackInfoYear.length() > 0)) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearHeadingLine != null) {
            yearHeadingLine.setVisibility(View.VISIBLE);
          }
          if (control != null) {
            control.setText(trackInfoYear);
            control.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearHeadingLine != null) {
            yearHeadingLine.setVisibility(View.GONE);
          }
          if (control != null) {
            control.setVisibility(View.GONE);
          }
        }

        View iceHeading =
            (View)trackInfoView.findViewById(R.id.shoutcast_heading);
        View iceHeadingLine =
            (View)trackInfoView.findViewById(R.id.shoutcast_line);
        control = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) &&
            (trackInfoShoutcast.length() > 0)) {
          if (iceHeading != null) {
            iceHeading.setVisibility(View.VISIBLE);
          }
          if (iceHeadingLine != null) {
            iceHeadingLine.setVisibility(View.VISIBLE);
          }
          if (control != null) {
            control.setText(trackInfoShoutcast);
            control.setVisibility(View.VISIBLE);
          }
        } else {
          if (iceHeading != null) {
            iceHeading.setVisibility(View.GONE);
          }
          if (iceHeadingLine != null) {
            iceHeadingLine.setVisibility(View.GONE);
          }
          if (control != null) {
            control.setVisibility(View.GONE);
          }
        }

        View descHeading =
            (View)trackInfoView.findViewById(R.id.description_heading);
        View descHeadingLine =
            (View)trackInfoView.findViewById(R.id.description_line);
        control = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) &&
            (trackInfoDescription.length() > 0)) {
          if (descHeading != null) {
            descHeading.setVisibility(View.VISIBLE);
          }
          if (descHeadingLine != null) {
            descHeadingLine.setVisibility(View.VISIBLE);
          }
          if (control != null) {
            control.setText(trackInfoDescription);
            control.setVisibility(View.VISIBLE);

            ScrollView scrollView =
              (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted rather than run now, so it runs after this method returns and the new text
              // is in place.
              scrollView.post(new Audio83112ScrollToPositionTask(this, scrollView));
            }
          }
        } else {
          if (descHeading != null) {
            descHeading.setVisibility(View.GONE);
          }
          if (descHeadingLine != null) {
            descHeadingLine.setVisibility(View.GONE);
          }
          if (control != null) {
            control.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      AudioItem item = pendingInfoItem;

      if (item != null) {
        // Live streams use RemoteInfoTask on the URI, assets use AssetInfoTask on an asset
        // descriptor, and other items use MetadataExtractTask on the URI. The task is kept in
        // infoTask so it can be cancelled.
        if (item.getType().isLiveStream()) {
          pendingInfoItem = item;
          Audio83112StreamInfoListener streamInfoListener =
            new Audio83112StreamInfoListener(this, item);
          RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamInfoListener);
          infoTask = remoteInfoTask;
          remoteInfoTask.execute(new String [] { item.getUri() });
        } else {
          pendingInfoItem = item;
          Audio83112PlaylistLoadCallback callback = new Audio83112PlaylistLoadCallback(this, item);
          if (item.isAsset()) {
            AssetInfoTask assetTask = new AssetInfoTask(callback);
            infoTask = assetTask;
            try {
              String file = item.getUri();
              String mAudioFolder = (playlist != null ? playlist.getFolder() : null);
              // The asset path is prefixed with the playlist folder when the folder is non-empty;
              // for example, folder "a" and URI "b.mp3" open "a/b.mp3".
              if ((mAudioFolder != null) && !"".equals(mAudioFolder)) {
                file = mAudioFolder + "/" + file;
              }
              assetTask.execute(getAssets().openFd(file));
            } catch (IOException e) {
              // If the asset can't be opened, the pending state is cleared and Audio83112TrackInfoApplier
              // is posted for this item instead.
              e.printStackTrace();
              infoTask = null;
              pendingInfoItem = null;
              if (mainHandler != null) {
                mainHandler.post(new Audio83112TrackInfoApplier(this, item));
              }
            }
          } else {
            MetadataExtractTask extractTask =
                new MetadataExtractTask(callback);
            infoTask = extractTask;
            extractTask.execute(new String [] { item.getUri() });
          }
        }
      } else if (mainHandler != null) {
        // With no pending item, Audio83112TrackInfoErrorToast is posted instead of starting a
        // fetch.
        mainHandler.post(new Audio83112TrackInfoErrorToast(this));
      }
    }
  }

  /**
   * Each time the menu opens, checks the shuffle and repeat sub-menu entries that match the stored
   * modes; an unknown repeat mode checks the off entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu sub = item.getSubMenu();
      if (sub != null) {
        PlayOrder playOrder = getShuffleMode();

        MenuItem mode =
            sub.findItem(playOrder == PlayOrder.SEQUENTIAL ?
                                 R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (mode != null) {
          mode.setChecked(true);
        }
      }
    }

    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu sub = item.getSubMenu();
      if (sub != null) {
        RepeatMode repeatMode = getRepeatMode();
        int repeatId = R.id.repeat_mode_off;

        switch (repeatMode) {
          case OFF:
            repeatId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            repeatId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            repeatId = R.id.repeat_mode_all;
            break;
          default:
            repeatId = R.id.repeat_mode_off;
            break;
        }
        MenuItem mode = sub.findItem(repeatId);
        if (mode != null) {
          mode.setChecked(true);
        }
      }
    }

    return (super.onPrepareOptionsMenu(menu));
  }

  /**
   * For an expandable playlist, re-expands when the manager's status is EXPANDED and reloads with
   * a one-day max age when it is SAVED. Any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio83112_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        requestPlaylistLoad(86400000L);
      }
    }
  }

  /**
   * Only keeps the ListView state here; onResume applies it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable(BUNDLE_LISTVIEW_STATE);
  }

  /**
   * The state is applied once and then cleared, so later resumes keep the user's current scroll
   * position.
   */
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
    configChangePending = true;
    return (super.onRetainNonConfigurationInstance());
  }

  /**
   * Writes everything that onCreate reads back. The dialog's scroll offset is written only while
   * the track-info dialog is showing; otherwise onCreate restores 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable(BUNDLE_LISTVIEW_STATE, listState);

    if (pendingInfoItem != null) {
      outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, (Parcelable)pendingInfoItem);
    }
    outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
    if (showingTrackInfo && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(BUNDLE_START_PROGRESS, progressActionPending);
    outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needActionRefresh);
    outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE, playlistExpandable);
    outState.putString(BUNDLE_TITLE, statusText);
  }

  /**
   * Binds the audio service and the cache service unless a bind is already held or in progress,
   * registers each of the three receivers once, and refreshes the seek bar. The flags and null
   * checks keep repeated onStart calls from binding or registering twice, and onStop undoes all of
   * it.
   */
  @Override
  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);
    ActivityHelper.updateActionBar(getSupportActionBar(),
                                 lastRotation);
    streamType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !serviceStarting) {
      serviceStarting = true;
      Intent initIntent =
        new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
                   AudioService.class);
      initIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
      bindService(initIntent, audioConnection,
                  Context.BIND_AUTO_CREATE);
    }
    if (!autoPlayRequested && !cacheBindRequested) {
      cacheBindRequested = true;
      bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                  Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter audioServiceFilter =
          new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
      audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
      audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
      audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
      audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio83112$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, audioServiceFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter ringtoneFilter =
          new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio83112$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, ringtoneFilter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter playlistFilter =
          new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio83112$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, playlistFilter);
      }
    }

    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * cancels the cache task, unbinds both services, unregisters the receivers and drops the cached
   * views so that the next onStart looks them up again.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable &&
        !Audio83112_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (prepareTask != null) {
      prepareTask.cancel(true);
      prepareTask = null;
    }

    // Either flag means bindService was called, so the connection is unbound whether or not it
    // ever completed.
    if (serviceBound || serviceStarting) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceStarting = false;
    }
    if (autoPlayRequested || cacheBindRequested) {
      unbindService(cacheConnection);
      autoPlayRequested = false;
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
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    trackTitleView = null;
    seekBar = null;

    hideProgressAction();
    LifecycleHelper.onStop(this);
  }

  /**
   * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
   */
  Runnable progressUpdater = new Audio83112AudioProgressUpdater(this);

  @Override
  protected void onUserLeaveHint() {
  }
}
