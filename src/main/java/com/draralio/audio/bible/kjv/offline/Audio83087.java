/*
 * Shows one playlist of audio tracks in a list and drives its playback through a bound
 * AudioService, with a bound AudioCacheService for downloads and cached files. onStart binds both
 * services and registers three broadcast receivers, and onStop saves, unbinds and unregisters
 * them; the receivers write back into this activity's package-level fields. The playlist is either
 * built from resource arrays in onCreate or requested from Audio83087_PlaylistManager through load
 * and expand intents, whose answers arrive as broadcasts. Controls send action intents to the
 * service class. The shuffle and repeat modes are kept in one shared-preferences file and copied
 * onto both the activity's playlist and the service's.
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
 * Lists the tracks of the playlist and controls their playback
 * through the AudioService.
 */
public class Audio83087 extends SherlockListActivity implements View.OnClickListener {

   private static boolean ready = true;

   /**
    * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
    */
   private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

   /**
    * -1 means not yet resolved; onCreate fills it once from ActivityHelper, and later theme calls
    * reuse it.
    */
   int themeMode = -1;

   /**
    * Created with dialog 2 and filled by onPrepareDialog; onSaveInstanceState reads its scroll
    * position.
    */
   private View trackInfoView;

   /**
    * Restored in onCreate and refreshed in onSaveInstanceState from the track info scroll view
    * while that dialog shows.
    */
   int trackInfoScrollY;

   /**
    * Track details shown by dialog 2; a null or empty value hides its row, and all six survive
    * recreation through the instance state.
    */
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

   /**
    * Track whose details dialog 3 is fetching; saved in the instance state as GettingTrackInfo, so
    * a recreated activity knows a fetch was running.
    */
   AudioItem pendingItem;

   /**
    * The running details task; onDestroy cancels it with interruption.
    */
   Cancelable pendingTask;

   /**
    * Replaced in onStart from PodcastPreferences.
    */
   private PlayerType playlistSource = PlayerType.STREAM;

   /**
    * The playlist this screen lists; isPlayingThisPlaylist compares it with the service's playlist
    * by isSamePlaylist, not by reference.
    */
   Playlist playlist;

   PlaylistStorage backgroundLoader;

   /**
    * Broadcast receiver for the playlist manager.
    */
   private Audio83087$PlaylistManagerReceiver playlistReceiver;

   private Toast toast = null;

   /**
    * Null before a service is available and after onDestroy, so code tests it before use.
    */
   AudioService audioService;

   /**
    * Used by the binds in onStart and playTrack and released by unbindService in onStop.
    */
   private ServiceConnection playerConnection = new Audio83087PlaybackServiceConnection(this);

   /**
    * ListView scroll state captured by onSaveInstanceState and applied once in onResume, then
    * cleared so later resumes keep the user's scroll.
    */
   private Parcelable listState;

   /**
    * At most one cache-sync task runs: refreshViews cancels the old one before starting another,
    * and onStop cancels it.
    */
   private Audio83087PlaybackCacheSyncTask loadTask;

   /**
    * Offset added to a list position to get the playlist index.
    */
   private int listOffset;

   /**
    * Set true in onRetainNonConfigurationInstance and back to false in onPause.
    */
   private boolean configChanging;

   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; set whenever the playlist can be
    * expanded and kept across recreation.
    */
   private boolean needRefreshAction;

   /**
    * Start playing the first track once the list is filled.
    */
   boolean needsRefresh;

   /**
    * When true the playlist goes through Audio83087_PlaylistManager (load, save, expand) instead
    * of being built directly in onCreate.
    */
   private boolean playlistExpandable;

   /**
    * Null until the options menu is built, or when the refresh item was removed; progress is shown
    * as this item's action view.
    */
   private MenuItem refreshMenuItem;

   /**
    * Remembers a progress request made while refreshMenuItem was null, so onCreateOptionsMenu can
    * show it later.
    */
   private boolean showProgressAction;

   /**
    * Last text given to setTrackTitle; the receivers compare it with the no_track string to decide
    * whether to keep it.
    */
   String statusText;

   /**
    * Looked up again by refreshSeekBar and nulled in onStop, so it can be null between those
    * calls.
    */
   SeekBar seekBar;

   /**
    * Found lazily by setCurrentTime; stopBlinking does nothing before that.
    */
   TextView currentTimeView;

   private TextView totalTimeView;

   private TextView trackTitleView;

   private ImageView albumArtView;

   private ImageButton playButton;

   private ImageButton pauseButton;

   /**
    * When false, onCreateOptionsMenu removes the share action.
    */
   private boolean showShareAction = true;

   /**
    * This flag and the next two gate both their context-menu entries and the handlers; a selection
    * whose flag is off is still claimed.
    */
   private boolean ringtoneEnabled = true;

   private boolean notificationEnabled = true;

   private boolean alarmEnabled = true;

   /**
    * Gates the Share entry of the track context menu and its handler.
    */
   private boolean shareEnabled = true;

   /**
    * Created on the thread that constructs the activity, the main thread, so posted runnables can
    * update views.
    */
   private final Handler handler = new Handler();

   /**
    * Rotation read in onCreate; -1 until then.
    */
   private int displayRotation = -1;

   /**
    * Cleared in onStop when the cache connection is released.
    */
   boolean cacheBound;

   /**
    * Null when not bound; cache actions then fall back to intents sent to AudioCacheService,
    * except cancelling a download and resetting progress, which need it.
    */
   AudioCacheService cacheService;

   private ServiceConnection cacheConnection = new Audio83087CacheServiceConnection(this);

   private Audio83087$AudioServiceReceiver audioServiceReceiver;

   private Audio83087$SetRingtoneReceiver setRingtoneReceiver;

   /**
    * onStart binds only when both serviceBound and bindRequested are false, while playTrack checks
    * serviceBound alone; onStop clears both after unbinding.
    */
   boolean serviceBound = false;

   private boolean bindRequested = false;
   private boolean cacheBindRequested = false;

   /**
    * Blinks the current time while playback is paused.
    */
   RepeatingTimer controlsHolder = new RepeatingTimer(new Audio83087BlinkRunnable(this));

   /**
    * Updates the seek bar while playing.
    */
   Runnable progressTicker = new Audio83087ProgressUpdateRunnable(this);

   boolean blinkVisible = false;

   /**
    * Saved in the instance state; while true, onPrepareDialog fills dialog 2 and onCreate accepts
    * a saved playlist of any age.
    */
   boolean showingTrackInfo;



   /**
    * Builds the "listening to" text for a track.
    */
   private String buildTrackLabel(AudioItem item) {
      String label;
      if (item != null) {
         label = item.getTitle();
         // A non-empty title gets its non-empty artist, album and year in brackets,
         // comma-separated in that order; for title T, artist Ar and album Al the label is "T (Ar,
         // Al)".
         if (label != null && label.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String details = label + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               }
               else if (hasAlbum) {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               }
               else if (hasYear) {
                  details = details + year;
               }
               label = details + ")";
            }
            // A URI is appended after a space only in this titled branch.
            if (item.shouldShowUri()) {
               if (label.length() > 0) {
                  label = label + " ";
               }
               label = label + item.getUri();
            }
         }
         else {
            // Without a title the URI alone becomes the label, and shouldShowUri is not consulted.
            String uri = item.getUri();
            if (uri != null && uri.length() > 0) {
               label = item.getUri();
            }
            else {
               label = "";
            }
         }
      }
      else {
         // A null item gives an empty label.
         label = "";
      }
      // An empty label is returned as "", so callers fall back to the app title.
      return label.length() > 0 ? getString(R.string.listening_to, label) : "";
   }



   /**
    * Asks the SetRingtoneService to use a track as ringtone, notification or alarm sound.
    */
   private void setAsRingtone(int position, int type) {
      // Requires mounted external storage, then a playlist, then a valid index; each failure shows
      // its own toast.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item;
            // An index outside the playlist becomes a null item and the could-not-get-item toast.
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            else {
               item = null;
            }
            if (item != null) {
               // Live streams are refused for every sound type.
               if (item.getType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                 Toast.LENGTH_LONG).show();
               }
               else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else {
                  // The service receives the item, the playlist folder and the type; its result is
                  // broadcast to SetRingtoneReceiver.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                  playlist.getFolder());
                  intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
      }
   }



   /**
    * Asks the playlist manager to load the saved playlist file.
    */
   private void loadPlaylist(long maxAgeMillis) {
      // Callers pass 86400000 (24 hours) or 0 as the maximum age. The answer arrives as a
      // broadcast to Audio83087$PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED leads to
      // expandPlaylist.
      Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.LOAD", null,
                                 this, Audio83087_PlaylistManager.class);
      // The expand and save requests use the same file name.
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                      "Audio83087_playlist.json");
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }



   /**
    * Fills the list with the current playlist and restores the scroll position.
    */
   void refreshList(ListView list) {
      // A null list skips the whole method, including the needsRefresh check.
      if (list != null) {
         // The first call creates the adapter with the row layout; later calls give the existing
         // adapter the current playlist.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83087));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            // The scroll position comes from the values savePlaybackState stored in the
            // activity-private preferences; both default to 0, the top of the list.
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         // needsRefresh stays set until both the playlist and the service exist, then it is cleared
         // after one attempt whether or not a track started.
         if (needsRefresh && playlist != null && audioService != null) {
            boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
            // && binds tighter than ||, so index 0 starts when the service is idle, or when it is
            // playing some other playlist; a service already playing this playlist is left alone.
            if (audioService.isIdle() || audioService.isPlaying() && !playingThis) {
               playTrack(0);
            }
            needsRefresh = false;
         }
      }
   }



   /**
    * Any order other than SHUFFLE, SEQUENTIAL included, shows the shuffle-off icon; a missing
    * indicator view is skipped.
    */
   private void updatePlaylistModeIcon(PlayOrder playOrder) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (indicator != null) {
         switch (playOrder) {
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



   /**
    * The activity playlist, the service's playlist, the icon and the stored preference all take
    * the new order.
    */
   private void setPlaylistMode(PlayOrder playOrder, String message) {
      if (playlist != null) {
         playlist.setPlayOrder(playOrder);
         // Choosing SHUFFLE reshuffles the activity playlist every time, even if it was already
         // shuffled.
         if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      else {
         servicePlaylist = null;
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlayOrder(playOrder);
         // A null activity playlist always reshuffles the service's; otherwise the service's
         // playlist is reshuffled only when hasSameOrder says it differs from the freshly shuffled
         // activity playlist, so two playlists that already agree are not reordered apart.
         if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
            servicePlaylist.shuffle();
         }
      }
      updatePlaylistModeIcon(playOrder);
      // This named file holds both PLAYLIST_MODE and REPEAT_MODE and is separate from the
      // getPreferences file used for scroll state; getPlaylistMode reads the stored name back.
      SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                                                                 0);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playOrder.name());
            // commit writes synchronously, so a getPlaylistMode call right after this one sees the
            // new value.
            editor.commit();
         }
      }
      // Menu selections pass null, so only the indicator clicks show a toast.
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }



   /**
    * Maps each RepeatMode to its indicator drawable; any other value shows repeat-off.
    */
   private void updateRepeatIcon(RepeatMode repeatMode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (indicator != null) {
         switch (repeatMode) {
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



   /**
    * Unlike the play order, the repeat mode is set on the service itself rather than on the
    * service's playlist, then on the activity playlist; a null message shows no toast.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIcon(repeatMode);
      SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                                                                 0);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            // Stored by constant name; getRepeatMode parses it back with valueOf.
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }



   /**
    * One Toast is reused, so a new message replaces the shown text instead of queuing another
    * toast; null or empty messages are dropped.
    */
   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }



   /**
    * Update the play/pause button display.
    */
   void updatePlayPauseButtons(boolean playing) {
      // A playing flag is forced to false unless the service is playing this playlist, so this
      // screen shows pause only for its own playlist; one of play and pause is visible whenever
      // both views exist.
      playing = (playing && isPlayingThisPlaylist());
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }



   /**
    * Whether the track at this URI is in the cache.
    */
   boolean isCached(String uri) {
      // Checks for a file at the path the cache service gives for the URI; with no bound cache
      // service or an empty URI the result is false and getFilePath is not called.
      return cacheService != null && uri != null && uri.length() > 0
                  && new File(cacheService.getFilePath(uri)).exists();
   }



   /**
    * Start playing a track, then update the player UI.
    */
   void playTrack(int position) {
      // The index is set even when no service is bound, so the selection moves anyway.
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      // Needs the list adapter already set by refreshList; a null row item or a missing service
      // stops here.
      if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
         // The service receives this playlist, is reset and has auto-play turned off before the
         // play action with TRACK_INDEX is started.
         audioService.setPlaylist(playlist);
         audioService.reset();
         audioService.setAutoPlay(false);
         Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         playerIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", position);
         startService(playerIntent);
         // Dropping the cached title view makes refreshSeekBar look it up again and set the
         // service's now-playing text.
         trackTitleView = null;
         // Without a bound service the same intent is used to bind; once bound, the seek bar is
         // refreshed directly.
         if (!serviceBound) {
            bindRequested = true;
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            refreshSeekBar();
         }
      }
   }



   /**
    * Hands a newly loaded playlist to the service, keeping the
    * service's current track and state where possible.
    */
   void reconcilePlaylist(Playlist loaded) {
      // Nothing happens without a service or a loaded playlist; if the service has no playlist,
      // loaded is simply installed.
      if (audioService != null && loaded != null) {
         Playlist current = audioService.getPlaylist();
         if (current != null) {
            // If the service already holds the activity's playlist, index matching is skipped and
            // only the state is copied.
            if (!current.isIdentical(playlist)) {
               // A service playing a different playlist is left untouched, and loaded is not
               // installed.
               if (!current.isSamePlaylist(loaded)) {
                  return;
               }
               int index = current.getCurrentIndex();
               // The service's index is kept only while loaded holds the track the service reports
               // as current at that index; otherwise the track is looked up in loaded, first as an
               // item, then by URI.
               if (index == -1 || !AudioItem.isSameItem(loaded.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentTrack = audioService.getCurrentItem();
                  if (currentTrack != null) {
                     index = loaded.indexOf(currentTrack);
                     if (index == -1) {
                        index = loaded.indexOfUri(currentTrack.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               // For example, if the service is at index 4 but loaded has that track at 6, index 4
               // fails the item check, indexOf returns 6 and loaded's current index becomes 6; -1
               // from both lookups leaves loaded's index unchanged.
               if (loaded.isValidIndex(index)) {
                  loaded.setCurrentIndex(index);
               }
            }
            // Reached whenever the service has a playlist and did not hold a different one; loaded
            // takes the service's playback state.
            loaded.setState(audioService.getState());
         }
         // Each hand-over is followed by reset.
         audioService.setPlaylist(loaded);
         audioService.reset();
      }
   }



   /**
    * Set time string.
    */
   private void setTotalTime(String time) {
      // Finds the view once and caches it; does nothing if the layout has no such view.
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(time);
      }
   }



   /**
    * Only the three RingtoneManager types used by the context menu are accepted; any other value
    * throws IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
      String name;
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }



   /**
    * Set current time string.
    */
   void setCurrentTime(String time) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(time);
      }
   }



   /**
    * statusText is updated even when the view is missing, so the receivers and onSaveInstanceState
    * still see the latest text.
    */
   final void setTrackTitle(String text) {
      this.statusText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }



   /**
    * Asks the playlist manager to expand the playlist from the track resources.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.EXPAND",
                                 null, getApplicationContext(), Audio83087_PlaylistManager.class);
      // The builder gets the path, source, saved modes and this class as owner, with no setTracks
      // call; the manager is asked to fill the playlist from the resource arrays below.
      Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio83087/playlist_513004_530702_83087")
                                                       .setSource(PlaylistSource.AUTOMATIC)
                                                       .setPlayOrder(getPlaylistMode())
                                                       .setRepeatMode(getRepeatMode())
                                                       .setOwner(getClass().getName())
                                                       .build();
      if (newPlaylist != null) {
         // Stored as the manager's current playlist before the EXPAND intent is sent.
         Audio83087_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Audio83087_track_files);
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Audio83087_track_titles);
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Audio83087_track_descriptions);
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Audio83087_track_types);
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                         "Audio83087_playlist.json");
         // Asks for the expanded playlist to be saved under the file name that loadPlaylist reads.
         intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // The progress stays until PlaylistManagerReceiver handles PLAYLIST_EXPANDED or an
         // ERROR_EXPANDING status.
         showProgressIndicator();
      }
      else {
         // When the builder returns null, the list is redrawn with the existing playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }



   /**
    * Reads the stored name, defaulting to OFF; valueOf throws on an unknown name and never returns
    * null, so the playlist, service and OFF fallbacks run only if getSharedPreferences returns
    * null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                                                                 0);
      if (sharedPreferences != null) {
         repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeatMode == null) {
         if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            repeatMode = audioService.getRepeatMode();
         }
         else {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }



   /**
    * Same pattern as getRepeatMode, with SEQUENTIAL as the default.
    */
   final PlayOrder getPlaylistMode() {
      PlayOrder playOrder = null;
      SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                                                                 0);
      if (sharedPreferences != null) {
         playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }
      if (playOrder == null) {
         if (playlist != null) {
            playOrder = playlist.getPlayOrder();
         }
         else if (audioService != null) {
            playOrder = audioService.getPlayOrder();
         }
         else {
            playOrder = PlayOrder.SEQUENTIAL;
         }
      }
      return playOrder;
   }



   /**
    * Saves the list scroll position and the playlist state.
    */
   private void savePlaybackState() {
      // The first visible row and its pixel offset let refreshList restore the scroll with
      // setSelectionFromTop; an empty list stores a top of 0.
      int firstVisiblePosition = getListView().getFirstVisiblePosition();
      View firstChild = getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", firstVisiblePosition);
            editor.putInt("listTop", top);
            if (playlist != null) {
               // The playlist's state name and current index are stored too, only when a playlist
               // exists.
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
      // cancel(true) may interrupt the old task; the new task is given this activity before
      // execute.
      if (loadTask != null) {
         loadTask.cancel(true);
      }
      loadTask = new Audio83087PlaybackCacheSyncTask();
      loadTask.audio = this;
      loadTask.execute();
   }

   /**
    * False whenever the service or the playlist is missing; isSamePlaylist decides identity, so a
    * separately loaded instance of the same playlist still counts.
    */
   final boolean isPlayingThisPlaylist() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }



   /**
    * Does nothing until setCurrentTime has looked up currentTimeView; after the timer stops, the
    * time view is made visible.
    */
   void stopBlinking() {
      if (controlsHolder != null && currentTimeView != null) {
         controlsHolder.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }



   /**
    * Whether the device has a phone radio.
    */
   private boolean isPhoneIdle() {
      // Also returns true when no TelephonyManager is available; only a phone type of NONE gives
      // false.
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }



   private Intent createShareIntent() {
      String text = "";
      // A prepared service supplies the text, whichever playlist it holds; its now-playing text is
      // skipped when empty or equal to no_track.
      if (audioService != null && audioService.isPrepared()) {
         String nowPlaying = audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, nowPlaying);
         }
         AudioItem item = audioService.getCurrentItem();
         // The current item's URI is appended after a space when the item asks to show it.
         if (item != null && item.shouldShowUri()) {
            if (text.length() > 0) {
               text = text + " ";
            }
            text = text + item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         // Without a prepared service, buildTrackLabel describes the playlist's current track.
         text = buildTrackLabel(playlist.getCurrentItem());
      }
      // An empty result falls back to the app title in the listening_to string.
      String shareText = text.length() == 0
                               ? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode)) : text;
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareText);
      return intent;
   }



   /**
    * With no refresh item yet, the request is remembered in showProgressAction and replayed by
    * onCreateOptionsMenu.
    */
   private void showProgressIndicator() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         showProgressAction = false;
      }
      else {
         showProgressAction = true;
      }
   }



   /**
    * Looks the seek bar up if needed, then zeroes it and the time text.
    */
   void resetProgress() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }



   /**
    * Also clears any deferred request, so a menu built later shows no progress.
    */
   final void hideProgressIndicator() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      showProgressAction = false;
   }



   final void refreshSeekBar() {
      // Always looked up again, so this works after onStop has nulled the field.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         // Seeking is enabled only while the service is playing this playlist; otherwise the bar
         // is disabled and left as it is.
         if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
               // The bar's max is the service's duration, and getPosition values are set as
               // progress on that scale.
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               // A position or duration of -1 shows 0:00.
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int duration = audioService.getDuration();
               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }
               // Removing the ticker before posting keeps at most one pending; it runs one second
               // later.
               if (audioService.isPlaying()) {
                  seekBar.removeCallbacks(progressTicker);
                  seekBar.postDelayed(progressTicker, 1000L);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            // A new listener is attached on each call.
            seekBar.setOnSeekBarChangeListener(new Audio83087SeekBarListener(this));
            // The buttons follow isPlaying, filtered again by updatePlayPauseButtons.
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }



   final void savePlaylist() {
      Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.SAVE", null,
                                 this, Audio83087_PlaylistManager.class);
      intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                      "Audio83087_playlist.json");
      // The activity's playlist becomes the manager's current one before the SAVE intent is sent.
      Audio83087_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }



   void startBlinking() {
      if (controlsHolder != null) {
         controlsHolder.start();
      }
   }



   void updateModeIndicators() {
      // Both icons come from the stored preferences, not from the playlist.
      updatePlaylistModeIcon(getPlaylistMode());
      updateRepeatIcon(getRepeatMode());
   }



   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }



   @Override
   public void onBackPressed() {
      // LifecycleHelper runs before the superclass finishes the activity.
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }



   @Override
   public void onClick(View view) {
      // A null view is ignored.
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            // Play hands the activity's playlist to the service, resets it and starts at the
            // playlist's current index, or 0 without a playlist; nothing happens while no service
            // is bound.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.reset();
               Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playerIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                                     (playlist != null ? playlist.getCurrentIndex() : 0));
               playerIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
               startService(playerIntent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               // Pause and stop use the action strings the service reports, aimed at the service's
               // own class.
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.prev) {
            // When this playlist is not playing, only the selection moves.
            if (isPlayingThisPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next) {
            // When this playlist is not playing, only the selection moves.
            if (isPlayingThisPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
               playlist.advance(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // Toggle shuffle mode and display an appropriate toast:
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            // Cycle through repeat modes and display an appropriate toast:
            RepeatMode repeatMode = getRepeatMode();
            // Each click moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
            // the new mode.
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
    * Respond to context menu selections.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean claimed;
      // onCreateContextMenu stores the row's list position as the item ID and the action as the
      // group ID; an ID of -1 leaves the item to the superclass.
      int position = item.getItemId();
      if (position != -1) {
         // The item ID is the list position; add the offset to get the playlist index.
         position += listOffset;
         switch (item.getGroupId()) {
            // Groups 1 to 3 go through setAsRingtone with the matching RingtoneManager type; the
            // selection is claimed even when its flag is off.
            case 1:
               if (ringtoneEnabled) {
                  setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
               }
               claimed = true;
               break;
            case 2:
               if (notificationEnabled) {
                  setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               claimed = true;
               break;
            case 3:
               if (alarmEnabled) {
                  setAsRingtone(position, RingtoneManager.TYPE_ALARM);
               }
               claimed = true;
               break;
            case 4:
               if (shareEnabled) {
                  final Intent shareIntent;
                  if (playlist != null) {
                     // The share text is the track label, or the app title when the label is
                     // empty; a null item or playlist shows a toast instead.
                     AudioItem selectedItem = playlist.getItem(position);
                     if (selectedItem != null) {
                        String text = buildTrackLabel(selectedItem);
                        if (text.length() == 0) {
                           text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                .show();
                        shareIntent = null;
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                     shareIntent = null;
                  }
                  if (shareIntent != null) {
                     startActivity(shareIntent);
                  }
               }
               claimed = true;
               break;
            case 6:
               if (playlist != null) {
                  AudioItem trackItem = playlist.getItem(position);
                  if (trackItem != null) {
                     trackItem.getType().isLiveStream();
                     // pendingItem must be set before showDialog(3), because onPrepareDialog reads
                     // it to choose and start the details task.
                     pendingItem = trackItem;
                     showDialog(3);
                  }
               }
               claimed = true;
               break;
            case 18:
               // Resets the bookmark of the track, stopping it first if it is playing:
               if (audioService != null && playlist != null) {
                  boolean changed;
                  // For the track this playlist is playing now, the service is reset without
                  // auto-play and rewound to 0 before the cached progress is cleared; other tracks
                  // only have their stored progress reset, which needs the cache service.
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                     audioService.reset();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                     }
                     changed = true;
                  }
                  else if (cacheService != null) {
                     cacheService.setProgress(playlist.getItemUri(position), 0);
                     changed = true;
                  }
                  else {
                     changed = false;
                  }
                  if (changed) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               claimed = true;
               break;
            case 19:
               if (playlist != null) {
                  AudioItem trackItem = playlist.getItem(position);
                  if (trackItem != null) {
                     // Deletion goes to the bound cache service, or as a DELETE intent when it is
                     // not bound.
                     if (cacheService != null) {
                        cacheService.deleteItem(trackItem.getUri());
                     }
                     else {
                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                                   null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", trackItem.getUri());
                        startService(intent);
                     }
                  }
               }
               claimed = true;
               break;
            case 14:
               // Groups 14 and 15 both play the track at this position.
               playTrack(position);
               claimed = true;
               break;
            case 15:
               playTrack(position);
               claimed = true;
               break;
            case 16:
               // Pause and stop act only on the current track of this playlist while the service
               // plays it, after the service is reset with auto-play off.
               if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                           && playlist.isCurrentIndex(position)) {
                  audioService.reset();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               }
               claimed = true;
               break;
            case 17:
               if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                           && playlist.isCurrentIndex(position)) {
                  audioService.reset();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
               claimed = true;
               break;
            case 11:
               if (playlist != null) {
                  AudioItem trackItem = playlist.getItem(position);
                  // Downloads are requested only for downloadable items that are not live streams;
                  // group 11 asks for auto-play and group 12 does not, whether by method argument
                  // or by intent extra.
                  if (trackItem != null && trackItem.isDownloadable()) {
                     if (!trackItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                           cacheService.download(trackItem.getUri(), false, true);
                        }
                        else {
                           Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                      null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", trackItem.getUri());
                           intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                     }
                  }
               }
               claimed = true;
               break;
            case 12:
               if (playlist != null) {
                  AudioItem trackItem = playlist.getItem(position);
                  if (trackItem != null && trackItem.isDownloadable()) {
                     if (!trackItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                           cacheService.download(trackItem.getUri(), false, false);
                        }
                        else {
                           Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                      null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", trackItem.getUri());
                           intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
               claimed = true;
               break;
            case 13:
               // Cancelling needs a bound cache service; there is no intent fallback.
               if (playlist != null && cacheService != null) {
                  AudioItem trackItem = playlist.getItem(position);
                  if (trackItem != null) {
                     cacheService.cancelDownload(trackItem.getUri());
                  }
               }
               claimed = true;
               break;
            default:
               // Unknown groups return the superclass result directly.
               return super.onContextItemSelected(item);
         }
      }
      else {
         claimed = super.onContextItemSelected(item);
      }
      return claimed;
   }



   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // The layout must be set before the ViewStub and the control buttons can be found.
      setContentView(R.layout.audio_list);

      // Inflate the music controls:
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // NO_ID leaves the inflated root with the ID from its own layout.
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         // If inflation yields nothing, the stub is hidden.
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView trackTitleTextView = (TextView) inflated.findViewById(R.id.track_title);
            if (trackTitleTextView != null) {
               // ColorParser may throw IllegalArgumentException; the title then keeps its default
               // color.
               try {
                  trackTitleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException e) {
               }
            }
         }
      }
      // Play, pause, previous, next and both mode indicators all send their clicks to onClick.
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(Audio83087.this);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(Audio83087.this);
      }
      ImageButton prev = (ImageButton) findViewById(R.id.prev);
      if (prev != null) {
         prev.setOnClickListener(Audio83087.this);
      }
      ImageButton next = (ImageButton) findViewById(R.id.next);
      if (next != null) {
         next.setOnClickListener(Audio83087.this);
      }

      View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleIndicatorBox != null) {
         shuffleIndicatorBox.setOnClickListener(Audio83087.this);
      }

      View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
      if (repeatIndicatorBox != null) {
         repeatIndicatorBox.setOnClickListener(Audio83087.this);
      }

      // Resolved only while still -1.
      if (themeMode == -1) {
         themeMode = ActivityHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
         ActivityHelper.applyTheme(this, actionBar, themeMode);
      }

      final ListView list = getListView();
      // Need this for the Context menu to work:
      registerForContextMenu(list);

      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean gettingTrackInfo;
      // On recreation, a fetch in progress (pendingItem) or an open details dialog counts as
      // getting track info, which later decides the playlist's maximum age.
      if (icicle != null) {
         showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
         pendingItem = icicle.getParcelable("GettingTrackInfo");
         gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
         trackInfoTitle = icicle.getString("TrackInfoTitle");
         trackInfoAlbum = icicle.getString("TrackInfoAlbum");
         trackInfoArtist = icicle.getString("TrackInfoArtist");
         trackInfoYear = icicle.getString("TrackInfoYear");
         trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
         trackInfoDescription = icicle.getString("TrackInfoDescription");
         trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
         statusText = icicle.getString("StatusText");
         // The saved title is shown at once, before any playlist arrives.
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         showProgressAction = icicle.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = icicle.getBoolean("NeedRefreshAction");
         playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
      }
      else {
         gettingTrackInfo = false;
      }
      // needsRefresh starts false, so refreshList does not auto-play a track.
      needsRefresh = false;
      // If the manager is already loading, no new request is made here.
      if (!Audio83087_PlaylistManager.isLoading(this)) {
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Audio83087_track_types,
                                                    R.array.Audio83087_track_files);
         if (playlistExpandable) {
            // If we can expand, then we must have a Refresh action:
            needRefreshAction = true;
            // While track info is shown or being fetched, accept any saved playlist:
            loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
         }
         else {
            // A playlist that cannot expand is built with its tracks from the resource arrays and
            // shown at once.
            playlist = new PlaylistExpander(this).setPath("Audio83087/playlist_513004_530702_83087")
                            .setTracks(this, R.array.Audio83087_track_files,
                                       R.array.Audio83087_track_titles,
                                       R.array.Audio83087_track_descriptions,
                                       R.array.Audio83087_track_types)
                            .setSource(PlaylistSource.AUTOMATIC)
                            .setPlayOrder(getPlaylistMode())
                            .setRepeatMode(getRepeatMode())
                            .setOwner(this.getClass().getName())
                            .build();
            refreshList(list);
         }
      }
      else {
         // A fresh start works out whether the playlist can expand; a recreated activity keeps the
         // restored flags.
         if (icicle == null) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audio83087_track_types,
                                                       R.array.Audio83087_track_files);
            needRefreshAction = playlistExpandable;
         }
         // An expansion still running shows the progress indicator.
         if (Audio83087_PlaylistManager.isExpanding(this)) {
            showProgressIndicator();
         }
      }
      // Set the proper volume to control:
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LinearLayout activityLayout = (LinearLayout) findViewById(R.id.contentLayout);
      LifecycleHelper.onCreate(this, activityLayout);
      ScreenHelper.applyTo(this);
      // The rotation at creation is kept in displayRotation.
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
   }



   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // The cast holds for the list registered in onCreate; the offset turns the row position into
      // a playlist index, but each item ID stays the row position, because onContextItemSelected
      // adds the offset itself.
      AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = adapterMenuInfo.position + listOffset;
      // An invalid index adds no entries at all.
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem track = playlist.getItem(position);
         if (track != null) {
            menu.setHeaderTitle(track.getTitle());
            // Track info (group 6) is offered only for a non-null track; the ringtone entry below
            // also needs isPhoneIdle.
            menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && isPhoneIdle()) {
            menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
         }
      }
   }



   @SuppressWarnings("deprecation")
   @Override
   protected Dialog onCreateDialog(int id) {
      final Dialog dialog;
      // Dialog 0 is the about box, 2 the track details and 3 the progress shown while details are
      // fetched; other IDs go to the superclass.
      switch (id) {
         case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
         case 2: {
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView for onPrepareDialog and
            // onSaveInstanceState.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            // Both OK and cancel go through listeners that receive this activity.
            builder.setPositiveButton(android.R.string.ok, new Audio83087DismissFlagClickListener(this));
            builder.setOnCancelListener(new Audio83087DismissFlagCancelListener(this));
            dialog = builder.create();
         }
            break;
         case 3: {
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new Audio83087DialogCancelListener(this));
            break;
         }
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }



   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      // The share provider gets an intent built from the state at menu creation and its own share
      // history file.
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      // The default menu is added after the audio items.
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when the playlist can be refreshed, and a progress request
      // made before the menu existed is shown now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (showProgressAction) {
            showProgressIndicator();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }



   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();

      // The details task is cancelled and both pending fields are cleared.
      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
      }
      pendingItem = null;

      if (controlsHolder != null) {
         controlsHolder.stop();
      }

      // Dropping the service reference and the album art drawables lets them be released with the
      // activity.
      audioService = null;
      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }



   @Override
   protected void onListItemClick(ListView l, View v, int originalPosition, long id) {
      // The row position plus listOffset is the playlist index; negative results are ignored, and
      // the superclass is called either way.
      int position = originalPosition + listOffset;
      if (position >= 0) {
         playTrack(position);
      }
      super.onListItemClick(l, v, originalPosition, id);
   }



   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      int id = menuItem.getItemId();
      boolean claimed = false;

      switch (id) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            claimed = true;
            break;
         case R.id.refresh:
            // The scroll position is saved before the playlist is expanded again.
            savePlaybackState();
            expandPlaylist();
            claimed = true;
            break;

         case R.id.share:
            startActivity(createShareIntent());
            claimed = true;
            break;

         // The shuffle items leave claimed false, so after the mode is set the item is also passed
         // to ActivityHelper and the superclass.
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            // Repeat items change the mode only when a playlist exists, and are claimed only then.
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               claimed = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               claimed = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               claimed = true;
            }
            break;

         case R.id.goto_current_track:
            int currentIndex = -1;
            if (playlist != null && isPlayingThisPlaylist()) {
               currentIndex = audioService.getPlaylist().getCurrentIndex();
            }
            // A service playing this playlist selects its current track's row; without one, the
            // "no current track" toast.
            if (currentIndex != -1) {
               // The service's index is turned into a row by subtracting listOffset.
               getListView().setSelection(currentIndex - listOffset);
            } else {
               Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            claimed = true;
            break;
      }
      if (!claimed) {
         // Unclaimed items go to ActivityHelper, then to the superclass.
         claimed = ActivityHelper.handleOptionsItem(this, menuItem);
      }
      if (!claimed) {
         claimed = super.onOptionsItemSelected(menuItem);
      }
      return claimed;
   }



   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // The list scroll and playlist state are saved on every pause.
      savePlaybackState();
      configChanging = false;
   }



   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView title_text = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (title_text != null) {
               // A null or empty title shows the track_has_no_title text.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  title_text.setText(trackInfoTitle);
               }
               else {
                  title_text.setText(getString(R.string.track_has_no_title));
               }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artist_text = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // The artist, album, year, shoutcast and description rows each show heading, line and
            // text only for a non-empty value and are hidden otherwise, so a reused dialog shows
            // no stale rows.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artist_text != null) {
                  artist_text.setText(trackInfoArtist);
                  artist_text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artist_text != null) {
                  artist_text.setVisibility(View.GONE);
               }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView album_text = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (album_text != null) {
                  album_text.setText(trackInfoAlbum);
                  album_text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (album_text != null) {
                  album_text.setVisibility(View.GONE);
               }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView year_text = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (year_text != null) {
                  year_text.setText(trackInfoYear);
                  year_text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (year_text != null) {
                  year_text.setVisibility(View.GONE);
               }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcast_text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcast_text != null) {
                  shoutcast_text.setText(trackInfoShoutcast);
                  shoutcast_text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcast_text != null) {
                  shoutcast_text.setVisibility(View.GONE);
               }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView description_text = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (description_text != null) {
                  description_text.setText(trackInfoDescription);
                  description_text.setVisibility(View.VISIBLE);
                  // Only a shown description schedules the scroll restore.
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // We have to wait for the window to fill before scrolling:
                     scrollView.post(new Audio83087ScrollToPositionRunnable(this, scrollView));
                  }
               }
            }
            else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (description_text != null) {
                  description_text.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == 3) {
         final AudioItem item = pendingItem;
         // With no pending item, the failure is reported through a posted runnable.
         if (item == null) {
            if (handler != null) {
               handler.post(new Audio83087UnableToLoadTrackRunnable(this));
            }
         }
         else {
            // Live streams are read remotely from the URI; pendingTask keeps each task so
            // onDestroy can cancel it.
            if (item.getType().isLiveStream()) {
               pendingItem = item;
               Audio83087MetadataCallback callback = new Audio83087MetadataCallback(this, item);
               // Spawn a task to get the stream info:
               RemoteInfoTask task = new RemoteInfoTask(callback);
               pendingTask = task;
               task.execute(item.getUri());
            }
            else {
               pendingItem = item;
               Audio83087TrackInfoCallback callback = new Audio83087TrackInfoCallback(this, item);
               // Assets are opened under the playlist's folder when it has one: folder dir and URI
               // t.mp3 give dir/t.mp3.
               if (item.isAsset()) {
                  // Spawn a task to read the asset file information:
                  AssetInfoTask task = new AssetInfoTask(callback);
                  pendingTask = task;
                  try {
                     String fileName = item.getUri();
                     String folderName = (playlist != null) ? playlist.getFolder() : null;
                     if (folderName != null && !"".equals(folderName)) {
                        fileName = folderName + "/" + fileName;
                     }
                     AssetFileDescriptor afd = getAssets().openFd(fileName);
                     task.execute(afd);
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                     pendingTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new Audio83087ShowTrackInfoRunnable(this, item));
                     }
                  }
               }
               else {
                  // Spawn a task to get the file information:
                  MetadataExtractTask task = new MetadataExtractTask(callback);
                  pendingTask = task;
                  task.execute(item.getUri());
               }
            }
         }
      }
   }



   /**
    * Checks the menu items of the current shuffle and repeat modes.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Any play order other than SEQUENTIAL checks the shuffle-on item; both checks read the
      // stored preferences.
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null) {
         SubMenu subMenu = item.getSubMenu();
         if (subMenu != null) {
            int currentMode = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                      : R.id.shuffle_mode_on;
            MenuItem sub = subMenu.findItem(currentMode);
            if (sub != null) {
               sub.setChecked(true);
            }
         }
      }
      item = menu.findItem(R.id.repeat_mode);
      if (item != null) {
         SubMenu subMenu = item.getSubMenu();
         if (subMenu != null) {
            int currentRepeatMode;
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
               case OFF:
                  currentRepeatMode = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  currentRepeatMode = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  currentRepeatMode = R.id.repeat_mode_all;
                  break;
               default:
                  currentRepeatMode = R.id.repeat_mode_off;
                  break;
            }
            MenuItem sub = subMenu.findItem(currentRepeatMode);
            if (sub != null) {
               sub.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }



   @Override
   protected void onRestart() {
      super.onRestart();

      // Only expandable playlists are reloaded: a status of EXPANDED expands again, SAVED loads a
      // file up to 24 hours old, and any other status changes nothing.
      if (playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Audio83087_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }



   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Held until onResume, when the list takes it.
      listState = bundle.getParcelable("listState");
   }



   @Override
   protected void onResume() {
      super.onResume();
      // Applied once, then cleared.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      LifecycleHelper.onResume(this);
   }



   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks a configuration change; onPause resets the flag.
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }



   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // listState is also kept in the field, so onResume re-applies it if the activity resumes
      // without being recreated.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      // GettingTrackInfo is written only while a fetch is pending, so onCreate reads null
      // otherwise.
      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // Save the scroll position of the track info view:
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      // These keys must match the ones onCreate reads.
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", showProgressAction);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }



   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);

      ActivityHelper.updateActionBar(getSupportActionBar(), themeMode);

      playlistSource = PodcastPreferences.getPlayerType(this);

      // The player service is bound only if it is neither bound nor already requested; PLAYER_TYPE
      // is 0, as in the play button's intent.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent audioServiceIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
                                                AudioService.class);
         audioServiceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
         bindService(audioServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      // The cache service is bound the same way, guarded by its own pair of flags.
      if (!cacheBound && !cacheBindRequested) {
         cacheBindRequested = true;
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Register to receive AudioService broadcasts:
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
         filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
         filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
         filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         // Each receiver is created and registered only while its field is null, which onStop
         // restores.
         audioServiceReceiver = new Audio83087$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      // Register to receive SetRingtoneService broadcasts:
      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio83087$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         IntentFilter matcher = new IntentFilter(
                 "com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_LOADED");
         matcher.addAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         matcher.addAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_SAVED");
         matcher.addAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         matcher.addAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.ERROR");
         matcher.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio83087$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, matcher);
         }
      }
      // Last, the seek bar is brought up to date if the service is already bound.
      refreshSeekBar();
   }



   @Override
   protected void onStop() {
      super.onStop();
      // The playlist is saved unless the manager is already saving or expanding it.
      if (playlistExpandable && !Audio83087_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      // The cache-sync task is cancelled and forgotten.
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }

      // bindRequested is cleared together with serviceBound, also when the bind is still pending.
      if (serviceBound || bindRequested) {
         unbindService(playerConnection);
         serviceBound = false;
         bindRequested = false;
      }
      // The cache connection is released under the same rule as the player connection.
      if (cacheBound || cacheBindRequested) {
         unbindService(cacheConnection);
         cacheBound = false;
         cacheBindRequested = false;
      }
      // Receivers are unregistered and nulled, so the next onStart registers fresh ones.
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cached views are dropped, so refreshSeekBar and setTrackTitle look them up again.
      trackTitleView = null;
      seekBar = null;

      // Any progress shown or requested is cleared.
      hideProgressIndicator();

      LifecycleHelper.onStop(this);
   }



   @Override
   protected void onUserLeaveHint() {
   }

}
