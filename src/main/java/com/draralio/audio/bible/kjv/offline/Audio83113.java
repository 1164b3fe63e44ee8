/*
 * Runs a list screen for one fixed audio playlist: it shows the tracks, drives playback through a
 * bound AudioService and manages downloads through a bound AudioCacheService. The playlist is
 * either built at once from four track resource arrays or, when Playlist.isExpandable says so,
 * loaded or expanded by the Audio83113_PlaylistManager service; the answer arrives by broadcast,
 * and PlaylistManagerReceiver then takes the playlist from the manager's static
 * getCurrentPlaylist. onStart binds both services and registers three receivers, and onStop saves
 * an expandable playlist, unbinds and unregisters, so each start pairs with one stop. Shuffle and
 * repeat modes are written by every mode change to a shared preferences file that every mode query
 * reads. The track info dialog keeps its fields in instance state so that it survives recreation.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Acts as the click listener for the control buttons wired up in onCreate; list rows, the context
 * menu and the options menu come through the inherited list activity callbacks.
 */
public class Audio83113 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home icon should act as
     * up, passing the style name "classic".
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    private static boolean initialized = true;

    /**
     * Package-private, as are currentTimeView, statusText and blinkTimer, because
     * AudioServiceReceiver reads and writes them directly. onStop nulls seekBar and
     * trackTitleView, so they must be found again with findViewById before use; most users do that
     * lazily when the field is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * State of the track info dialog with id 2: the flag says it is on screen and the strings hold
     * the fields it shows. All of them are written to the instance state bundle and read back in
     * onCreate, so the dialog shows the same text after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState only while the
     * dialog is showing and read back with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Item whose information the progress dialog with id 3 is fetching. It is non-null while a
     * lookup is wanted or pending, is saved under "GettingTrackInfo", and onCreate treats a
     * restored non-null value as a sign that track info is being restored.
     */
    AudioItem trackInfoItem;
    /**
     * Lookup task started in onPrepareDialog; onDestroy cancels it with interruption allowed and
     * drops the reference.
     */
    Cancelable trackInfoTask;
    /**
     * Started when playback pauses and stopped on Preparing, Stopped and Playing, each of which
     * then also sets currentTimeView visible again.
     */
    RepeatingTimer blinkTimer = new RepeatingTimer(new Audio83113BlinkIndicatorTask(this));
    /**
     * Posted on the seek bar with a delay of 1000 ms by updateSeekBar while the service is
     * playing; removeCallbacks runs first, so repeated updates keep a single pending post instead
     * of stacking them.
     */
    Runnable progressUpdater = new Audio83113AudioProgressUpdater(this);
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved as
     * "StatusText", and the receiver compares it with the no-track string to decide whether a
     * stopped player clears the title.
     */
    String statusText;

    /**
     * -1 means the theme has not been resolved yet; onCreate fetches it, and it then selects the
     * action bar styling, the updateActionBar call in onStart and the app title used in share
     * text.
     */
    int themeId = -1;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and nulls the field, so a receiver is registered at most once between a start
     * and a stop.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * May be null; each use in this file is guarded by a null check or by isPlayingPlaylist, which
     * checks it. onDestroy sets audioService back to null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A Requested flag is set as soon as bindService is called and a Bound flag marks a live
     * connection. onStop unbinds when either is set and clears both, and onStart binds only when
     * both are clear, so each bindService from onStart is matched by one unbindService.
     */
    boolean cacheBound;
    private boolean cacheBindRequested = false;
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    boolean indicatorVisible = false;

    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and the handling
     * of their selections in onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action; when false the share item is
     * removed from the menu.
     */
    private boolean shareEnabled = true;

    private Toast toast = null;

    /**
     * Playlist shown in the list. It is built in onCreate or replaced by the manager's playlist on
     * a loaded or expanded broadcast, and may be null until then, which many handlers answer with
     * an error toast.
     */
    Playlist playlist;
    PlaylistTask playlistTask;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Added to list row positions to get playlist indexes in the click, context menu and context
     * selection handlers, and subtracted again when goto_current_track turns a playlist index back
     * into a row.
     */
    private int listOffset;
    /**
     * List view state saved in onSaveInstanceState and read in onRestoreInstanceState; onResume
     * applies it once and clears it, so a later resume does not jump back to an old position.
     */
    private Parcelable listState;
    /**
     * When true, populateList may start track 0 and then clears the flag, so that happens at most
     * once; onCreate sets it false.
     */
    boolean needsInitialScroll;

    /**
     * Whether the track resources must go through the playlist manager. It decides between loading
     * and building in onCreate, saving in onStop and reloading in onRestart, and is kept in
     * instance state because onCreate does not recompute it while the manager is busy and a bundle
     * is being restored.
     */
    private boolean playlistExpandable;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it through showProgress, and it survives recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    private boolean retainingInstance;
    /**
     * Refresh item whose action view shows the indeterminate spinner; null when the menu has no
     * refresh item or has not been created yet.
     */
    private MenuItem refreshItem;
    /**
     * Path given to PlaylistExpander both when onCreate builds the playlist directly and when
     * expandPlaylist prepares one for the manager, so both playlists carry the same path.
     */
    private static final String audioUri = "Audio83113/playlist_513004_530702_83113";
    /**
     * Created on the activity's thread and bound to its looper; onPrepareDialog posts its
     * follow-up work here so that work runs after the dialog callback has returned.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;

    /**
     * The same connection instances must be passed to bindService and later to unbindService,
     * which is why they are held in fields.
     */
    private ServiceConnection audioConnection = new Audio83113AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio83113CacheServiceConnection(this);

    /**
     * At most one cache status task runs: refreshViews cancels the old one before starting
     * another, and onStop cancels and drops it.
     */
    private Audio83113CacheStatusTask cacheStatusTask;

    /**
     * Builds share text for one item. With a title it appends album, artist and year, in that
     * order and separated by ", ", inside parentheses only if at least one is non-empty, then the
     * URI after a space when shouldShowUri is set. For title "T", no album, artist "R" and year
     * "Y" the text is "T (R, Y)". Without a title the URI alone is used if it is non-empty; a null
     * item or an item with nothing usable yields an empty description.
     */
    private String describeTrack(AudioItem item) {
        final String unknownTrack = "";
        String trackDescription = unknownTrack;
        if (item != null) {
            final String title = item.getTitle();
            if (title != null && title.length() > 0) {
                // Found a title, append info about the track, if any
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                String text = title;
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.shouldShowUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
                trackDescription = text;
            } else {
                // With no title the other tags are ignored, and the URI alone describes the track.
                String itemText = item.getUri();
                if (itemText != null && itemText.length() > 0) {
                    trackDescription = item.getUri();
                }
            }
        }
        // A non-empty description is formatted into the "listening to" string; an empty one gives
        // "" so the caller falls back to the app title.
        return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for the ringtone type only, that the device is a phone;
     * the first failing check shows a long toast and ends the call. Otherwise SetRingtoneService
     * is started with the item, the playlist folder and the type, and SetRingtoneReceiver listens
     * for its result broadcasts. ringtoneType must be one of the three RingtoneManager types,
     * because the error paths call getTypeName, which throws for any other value.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        final String externalStorage = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(externalStorage)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (!item.getType().isLiveStream()) {
                        // This is a local track
                        if (isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            final Intent setRingtoneService = new Intent(Audio83113.this,
                                    SetRingtoneService.class);
                            setRingtoneService.putExtra(
                                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneService.putExtra(
                                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneService.putExtra(
                                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(setRingtoneService);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Setting remote streams as ringtones is not allowed
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist of this activity.
     * 
     * @param maxAgeMilliSecs - Maximum age of the saved playlist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        // Starts the LOAD action of the playlist manager for the saved JSON file. This activity
        // listens for PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and on the latter the receiver
        // falls back to expandPlaylist.
        Intent playlistManager = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.action.LOAD",
                null, Audio83113.this, Audio83113_PlaylistManager.class);
        playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83113_playlist.json");
        playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        startService(playlistManager);
    }

    /**
     * Attaches the playlist to the list: the first call creates the adapter, later calls only swap
     * the adapter's playlist. It then restores the scroll from the activity-private "listIndex"
     * and "listTop" values that saveListState writes, defaulting to the top row with no offset. A
     * null list view makes the call do nothing.
     */
    void populateList(ListView lv) {
        if (lv != null) {
            final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83113));
            } else {
                final PlaylistAdapter playlistAdapter = listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Because && binds tighter than ||, track 0 starts when the service is playing
            // anything, or when it is paused on a different playlist. The flag is cleared
            // afterwards whether or not a track started.
            if (needsInitialScroll && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isPlaying() ||
                        audioService.isPaused() &&
                                !isSamePlaylist) {
                    playTrack(0);
                }
                needsInitialScroll = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE, including unknown values, shows the off icon; nothing happens
     * when the indicator is not in the layout.
     */
    void updateShuffleIcon(PlayOrder playlistMode) {
        final ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to both the displayed playlist and the service's playlist, reshuffling
     * when switching to SHUFFLE, then updates the icon and stores the order name under
     * "PLAYLIST_MODE" in the shared file that getPlayOrder reads. The toast appears only for
     * non-empty text, so menu selections pass null and stay silent while the on-screen indicator
     * passes a message.
     */
    private void setShuffleMode(PlayOrder playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playingPlaylist = null;
        if (audioService != null) {
            playingPlaylist = audioService.getPlaylist();
        }
        if (playingPlaylist != null) {
            /*
             * Apply the play order to the playlist held by the AudioService as
             * well.
             */
            playingPlaylist.setPlayOrder(playlistMode);
            /*
             * Shuffle the playing playlist, unless it contains the displayed
             * playlist.
             */
            if (playlistMode == PlayOrder.SHUFFLE && (playlist != null ? !playingPlaylist.hasSameOrder(playlist) : true)) {
                // With no displayed playlist the condition above is true, so the service's
                // playlist is always reshuffled; with one, it is reshuffled only when hasSameOrder
                // reports false.
                playingPlaylist.shuffle();
            }
        }
        updateShuffleIcon(playlistMode);
        final SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlayOrder call right after this, as in
                // onPrepareOptionsMenu, already sees the new value.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their three icons; any other value falls back to the
     * off icon, and nothing happens when the indicator is not in the layout.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode: the service and the displayed playlist
     * both get the mode, the icon follows, and the name is stored under "REPEAT_MODE" for
     * getRepeatMode. Either holder may be null and is then skipped.
     */
    private void setRepeatMode(RepeatMode repeatMode,
            String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Shows the given message in a short duration Toast. If a toast is
     * already showing, the same one is re-used so that it does not "cue up" on
     * top of itself.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Created once with empty text; later messages replace the text of that same
                // instance.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is shown: pause only when playing is true and the service
     * holds the displayed playlist, play in every other case, such as a service busy with another
     * playlist. Each button is looked up on first use.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlayability = playing &&
                isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayability) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayability) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the cache service holds a downloaded file for the given item.
     */
    boolean isCached(String uri) {
        // False for a missing service or an empty or null URI; otherwise the path the cache
        // service gives for the URI is checked on disk, so a file removed from disk also reads as
        // not cached.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playing the indicated track.
     */
    void playTrack(int trackNumber) {
        // The displayed playlist's current index is set first, then the item comes from the list
        // adapter at the same position, so trackNumber must index both. Without a service nothing
        // is played. The service gets this playlist, is reset with auto-play off, and is started
        // with its play action and the TRACK_INDEX extra.
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        final AudioItem item = (AudioItem)getListAdapter().getItem(trackNumber);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                final Intent measuredIntent = new Intent(audioService.getPlayAction(),
                        null,
                        this, audioService.getClass());
                measuredIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackNumber);
                startService(measuredIntent);
                // Dropping the cached title view makes the next updateSeekBar look it up again and
                // rewrite the title from the service's now-playing text.
                trackTitleView = null;
                // An unbound service is bound with the same play intent and the seek bar is left
                // for later; a bound one gets the seek bar refreshed at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(measuredIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * @param timeString - The total time of the track
     */
    private void setTotalTime(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Returns the display name for a RingtoneManager type; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getTypeName(int ringtoneType) {
        String ringtoneTypeName;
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

    /**
     * @param timeString - The current time
     */
    void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept and saved even when the
     * layout has no title view.
     */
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
     * Builds a playlist carrying the path, source, current play order, repeat mode and this class
     * name as owner, puts it in the manager's static holder, and starts the EXPAND action with the
     * ids of the four track resource arrays and the JSON file name. The spinner shown here is
     * hidden again when the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the
     * builder returns null, a toast is shown and the list is filled from the current playlist
     * field.
     */
    final void expandPlaylist() {
        Intent playlistManager = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio83113_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander.setPath(audioUri).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            Audio83113_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83113_track_files);
            playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83113_track_titles);
            playlistManager.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83113_track_descriptions);
            playlistManager.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83113_track_types);
            playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    "Audio83113_playlist.json");
            playlistManager.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistManager);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Reads the stored name from the shared preferences file, defaulting to OFF.
     * RepeatMode.valueOf returns a constant or throws IllegalArgumentException for a name it does
     * not know, so the later fallbacks to the playlist, the service and OFF apply only when
     * getSharedPreferences yields null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Same lookup for the play order under "PLAYLIST_MODE", defaulting to SEQUENTIAL; a stored
     * name that is not a PlayOrder constant makes valueOf throw IllegalArgumentException.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder mode = null;
        final SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString(
                    "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    /**
     * Pairs with populateList: the first visible row and its top offset in pixels go into the
     * activity-private preferences, with 0 as the offset when the list has no children. These keys
     * live in a different file from the shared one used for the play modes.
     */
    private void saveListState() {
        /*
         * Save the scroll position of the list, so the user will find that when
         * they return to this screen
         */
        final int listIndex = getListView().getFirstVisiblePosition();
        final View firstListItem = getListView().getChildAt(0);
        final int listTop = firstListItem == null ? 0 : firstListItem.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state name and current index are written only when a playlist exists.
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
        if (cacheStatusTask != null) {
            // Cancelling the previous task first keeps only one running; the activity is set on
            // the new task before execute is called.
            cacheStatusTask.cancel(true);
        }
        cacheStatusTask = new Audio83113CacheStatusTask();
        cacheStatusTask.activity = this;
        cacheStatusTask.execute();
    }

    /**
     * True only when a service is present, a playlist is displayed and the service's playlist is
     * the same playlist by isSamePlaylist, not necessarily the same object. Most transport
     * controls and every AudioServiceReceiver update depend on it.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone; only a reported PHONE_TYPE_NONE rules the
     * device out, which hides the ringtone entry and blocks ringtone setting.
     */
    private boolean isPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text by preference: with a prepared service, the listening-to string around
     * its now-playing text unless that equals the no-track string, plus the current item's URI
     * when shouldShowUri; otherwise describeTrack of the displayed playlist's current item when an
     * index is set; otherwise the listening-to string around the app title. For a prepared service
     * playing "T" with no URI shown, the text is the listening-to string formatted with "T". The
     * result is a plain text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String trackDescription = "";
        if (audioService != null && audioService.isPrepared()) {
            /*
             * Tell the user I'm listening.
             */
            final String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            String title = describeTrack(playlist.getCurrentItem());
            trackDescription = title;
        }
        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        }
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return sendIntent;
    }

    /**
     * Shows the spinner at once if the refresh item exists and clears the pending flag; otherwise
     * records the request so onCreateOptionsMenu can show it when the item is created.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Clears the pending request even when no menu item exists yet, so a later menu creation does
     * not bring the spinner back.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * Looks the seek bar up on every call, since onStop drops it. The bar is enabled only while
     * the service plays the displayed playlist; with a prepared player its maximum is the
     * duration, the title is rewritten when the title view was dropped, and a position or duration
     * of -1 displays as "0:00". A playing service also schedules progressUpdater one second later.
     * The change listener and play/pause buttons are refreshed on each enabled call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio83113SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                /*
                 * No audio service, or a different playlist is being played
                 * than the one being viewed, so disable the seek bar.
                 */
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the displayed playlist to the manager's static holder and starts the SAVE action for
     * the same JSON file that loadPlaylist reads; the receiver takes no action on PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent playlistManager = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.action.SAVE",
                null, Audio83113.this, Audio83113_PlaylistManager.class);
        playlistManager.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83113_playlist.json");
        Audio83113_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; a null view is ignored.
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play resumes the displayed playlist from its current index, or 0 when there is
                // no playlist, with PLAYER_TYPE 0. Unlike playTrack it does not change auto-play
                // or bind the service, so nothing happens without a service.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    final Intent measuredIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    measuredIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    measuredIntent
                            .putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(measuredIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent measuredIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(measuredIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent measuredIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(measuredIntent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service only when it is playing this playlist;
                // otherwise only the displayed playlist's current index moves and the list
                // redraws, so no audio starts.
                if (isPlayingPlaylist()) {
                    final Intent measuredIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(measuredIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                // Mirrors the previous branch, advancing with AdvanceReason.MANUAL when the
                // service is not playing this playlist.
                if (isPlayingPlaylist()) {
                    final Intent measuredIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(measuredIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored order, with a toast
                // naming the new state; any stored value other than SEQUENTIAL switches to
                // SEQUENTIAL.
                final PlayOrder mode = getPlayOrder();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each new
                // mode.
                final RepeatMode repeatMode = getRepeatMode();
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
                    default:
                        break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Uses the platform MenuItem, unlike the options menu handler, which uses the library's.
        // The item id is the row position given in onCreateContextMenu, listOffset turns it into a
        // playlist index, and the group id selects the action. Unknown groups and items with id -1
        // go to the superclass; handled groups report true even when their preconditions fail and
        // nothing happens.
        boolean handled = true;
        final int id = menuItem.getItemId();
        if (id != -1) {
            int itemIndex = listOffset + id;
            // Group ids are the ones given to the items in onCreateContextMenu
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set the row's track as ringtone, notification sound or alarm sound
                // through setAsRingtone, each only while its allowed flag is set.
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share uses describeTrack for the row's item and, if that is empty, the
                // listening-to string around the app title, then starts the send intent itself; a
                // missing playlist or item gives an error toast instead.
                case 4:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            final AudioItem item = playlist.getItem(itemIndex);
                            if (item != null) {
                                String title;
                                String trackDescription = describeTrack(item);
                                title = trackDescription;
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, themeId));
                                }
                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Track info only records the item and shows progress dialog 3; onPrepareDialog
                // then starts the lookup for trackInfoItem.
                case 6:
                    /*
                     * Get the indicated track, if available
                     */
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            boolean isRemote = item.getType().isLiveStream();
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 14 and 15 both start the row's track through playTrack.
                case 14:
                    playTrack(itemIndex);
                    break;
                case 15:
                    playTrack(itemIndex);
                    break;
                // Groups 16 and 17 act only when the row is the current track of the playlist the
                // service holds; after a reset with auto-play off, 16 sends the pause action and
                // 17 the stop action.
                case 16:
                    if (audioService != null && playlist != null) {
                        final boolean nowPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(itemIndex);
                        if (nowPlayingTrack) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            final Intent measuredIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(measuredIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean nowPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(itemIndex);
                        if (nowPlayingTrack) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            final Intent measuredIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(measuredIntent);
                        }
                    }
                    break;
                // Rewind: for the playing track the service seeks to 0 and, with a cache service,
                // the cached progress for its URI is zeroed; for any other row only the cached
                // progress is zeroed, which needs the cache service. The list redraws when
                // something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean showRefresh = false;
                        final boolean nowPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(itemIndex);
                        if (nowPlayingTrack) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                            }
                            showRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                            showRefresh = true;
                        }
                        if (showRefresh) {
                            final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Groups 11 and 12 download a non-live, downloadable item, directly through the
                // bound cache service or by starting it with a DOWNLOAD intent. Group 11 passes
                // true and 12 passes false, both as the third download argument and as the
                // AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable()) {
                            if (!item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, true);
                                } else {
                                    final Intent initIntent = new Intent(
                                            "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    initIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            item.getUri());
                                    initIntent
                                            .putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                    startService(initIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable()) {
                            if (!item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, false);
                                } else {
                                    final Intent initIntent = new Intent(
                                            "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    initIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            item.getUri());
                                    initIntent
                                            .putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                    startService(initIntent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it the selection
                // does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item
                                    .getUri());
                        }
                    }
                    break;
                // Deleting works with or without a bound cache service, falling back to a DELETE
                // intent that carries the item's URI.
                case 19:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                final Intent deleteIntent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        item.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        /*
         * Inflate the music_controls layout
         */
        final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        // Inflating replaces the stub with the controls layout, and setInflatedId(NO_ID) leaves
        // the inflated root with the id from its own layout. If inflation gives null the stub is
        // hidden, and the button lookups below tolerate the missing views.
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color string the parser rejects leaves the title's default color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        /*
         * Setup listeners for control buttons
         */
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
        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        // Registering the list gives long-pressed rows the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            /*
             * Activity is being restarted after having been previously shut
             * down. Restore all the instance state stuff.
             */
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // A pending lookup and an open info dialog both count as restoring track info, which
            // changes the maximum age passed to loadPlaylist below.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        needsInitialScroll = false;
        /*
         * An expandable playlist is loaded through the playlist manager
         * service; otherwise the playlist is built from the resources.
         */
        if (!Audio83113_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83113_track_types, R.array.Audio83113_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved playlist up to 86400000 ms (24 hours) old is accepted; while
                // track info is being restored, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                final PlaylistExpander expander = new PlaylistExpander(this);
                // A non-expandable playlist is built synchronously from the four track resource
                // arrays with the stored play order and repeat mode, so the list can be filled
                // right away.
                playlist = expander.setPath(audioUri).setTracks(this, R.array.Audio83113_track_files,
                        R.array.Audio83113_track_titles, R.array.Audio83113_track_descriptions, R.array.Audio83113_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                populateList(listView);
            }
        } else {
            // The manager is already loading or expanding, so the list is filled when its
            // broadcast arrives. On a fresh start the expandable and refresh flags are computed
            // here; with a restored bundle their saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83113_track_types, R.array.Audio83113_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio83113_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);
        ScreenHelper.applyTo(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the menu only for rows whose offset index is valid in the displayed playlist. Each
     * entry uses the row position as its item id and a group id that onContextItemSelected maps
     * back to an action: 6 track info, 1 ringtone (phones only), 2 notification, 3 alarm, 4 share.
     * A null item keeps the generic header and gets no track info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int offsetId = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(offsetId)) {
                final AudioItem menuItem = playlist.getItem(offsetId);
                if (menuItem != null) {
                    menu.setHeaderTitle(menuItem.getTitle());
                    menu.add(6, info.position,
                            0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && isPhone()) {
                    menu.add(1, info.position,
                            0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, info.position,
                            0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, info.position,
                            0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            // The track info view is inflated when the dialog is created and kept in
            // trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads the scroll
            // position from. The OK button and cancelling both go through listeners that receive
            // this activity.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio83113DismissFlagOnClick(this))
                    .setOnCancelListener(new Audio83113DismissFlagOnCancel(this))
                    .create();
                break;
            case 3:
                // Dialog 3 only shows progress. Its lookup starts in onPrepareDialog, and
                // cancelling the dialog goes through Audio83113CancelLoadingOnCancel.
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new Audio83113CancelLoadingOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the track playing at that
     * moment. The default options menu is inflated after the list menu; the refresh item is then
     * kept only when needRefreshAction is set, and a pending spinner request is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)shareItem
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    final Intent sendIntent = createShareIntent();
                    actionProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info lookup, stops the blinker and drops the service reference and
     * frosting drawables; unbinding and unregistering are done in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus listOffset gives the playlist index; a negative result starts nothing.
        final int itemPosition = listOffset + position;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com
     * .actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that set handled stop here; any other, including the shuffle choices which leave
        // handled false, is passed on to ActivityHelper.handleOptionsItem and then to the
        // superclass. The repeat choices count as handled only when a playlist exists.
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop: {
                handled = true;
                if (audioService != null) {
                    final Intent measuredIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(measuredIntent);
                }
                break;
            }
            // The scroll position is saved first so that populateList can restore it when the
            // expanded playlist arrives.
            case R.id.refresh: {
                handled = true;
                saveListState();
                expandPlaylist();
                break;
            }
            case R.id.share: {
                /*
                 * Tell the user I'm listening.
                 */
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            case R.id.goto_current_track: {
                int currentIndex = -1;
                if (playlist != null) {
                    final AudioService audioService = this.audioService;
                    if (isPlayingPlaylist()) {
                        currentIndex = audioService.getPlaylist().getCurrentIndex();
                    }
                }
                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }
        return handled ? true : ActivityHelper.handleOptionsItem(this, item) || super
                .onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onPause()
     */
    @Override
    protected void onPause() {
        // The list position is saved on every pause. retainingInstance is reset here, and
        // onRetainNonConfigurationInstance, which the platform calls later only for a
        // configuration change, sets it again.
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is refilled from the trackInfo fields each time it is shown: a placeholder
        // replaces an empty title, and each of artist, album, year, shoutcast and description
        // shows its heading, line and text only when the value is non-empty, otherwise all three
        // are hidden. Dialog 3 starts the lookup for trackInfoItem.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoTitleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackInfoTitleView.setText(trackInfoTitle);
                    } else {
                        trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        if (scrollView != null) {
                            scrollView.post(new Audio83113ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            /*
             * Get the indicated track, if available
             */
            if (trackInfoItem != null) {
                // Live streams are queried remotely by URI; other items are read from assets
                // through a file descriptor or have their metadata extracted from the URI. Each
                // task reports to a callback holding this activity and the item, and is kept in
                // trackInfoTask so that onDestroy can cancel it.
                boolean isRemote = trackInfoItem.getType().isLiveStream();
                if (isRemote) {
                    final AudioItem item = trackInfoItem;
                    trackInfoItem = item;
                    final Audio83113StreamMetadataCallback callback = new Audio83113StreamMetadataCallback(this, item);
                    final RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    final AudioItem item = trackInfoItem;
                    trackInfoItem = item;
                    Audio83113PlaylistLoadCallback listener = new Audio83113PlaylistLoadCallback(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            final String fullPath;
                            // An asset path is the playlist folder and the file name joined by
                            // "/", or the name alone when the folder is null or empty: folder "f"
                            // and name "a.mp3" give "f/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                fullPath = folder + "/" + filename;
                            } else {
                                fullPath = filename;
                            }
                            task.execute(getAssets().openFd(fullPath));
                        } catch (IOException ioe) {
                            // If the asset cannot be opened, the pending lookup is cleared and the
                            // applier for the item is posted to run after this callback returns.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio83113TrackInfoApplier(this, item));
                            }
                        }
                    } else {
                        final MetadataExtractTask task = new MetadataExtractTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to look up, an error toast is posted instead of starting a task.
                handler.post(new Audio83113TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Before each display, checks the submenu entry matching the stored play order and repeat
     * mode, so the menus follow changes made with the on-screen indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu submenu = modeItem.getSubMenu();
            if (submenu != null) {
                MenuItem item = submenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu submenu = modeItem.getSubMenu();
            if (submenu != null) {
                int menuId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF: {
                        menuId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        menuId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        menuId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        menuId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem item = submenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
     * SAVED status reloads with the 24-hour maximum age, and any other status is left alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = Audio83113_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate reads back, plus "listState" for
     * onRestoreInstanceState, so both sides must use the same names.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        /*
         * Save the various pieces of info for the Track Info dialog, even if
         * the thing isn't currently showing, so that it will appear again when
         * the activity is re-created. Also save the current track title.
         */
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        /*
         * Set these even if not showing
         */
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, with its START action and PLAYER_TYPE 0, and the cache service,
     * each only when neither bound nor already requested, then registers receivers for audio
     * state, ringtone results and playlist manager results. updateSeekBar runs last so that the
     * controls reflect any service already available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent startIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Undoes onStart: an expandable playlist is saved unless the manager is already saving or
     * expanding, the cache task is cancelled, both services are unbound when bound or requested,
     * the receivers are unregistered, and cached views and the spinner are dropped. Clearing the
     * flags lets the next onStart bind again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio83113_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    /**
     * Hands the given playlist to the audio service. When the service is
     * playing the same playlist, the track it is playing is selected in the
     * given playlist.
     */
    void syncPlaylist(Playlist playlist) {
        // Returns without changes when the service already holds a different playlist. When the
        // service's playlist is a distinct object but the same playlist, its current track is
        // located in the given one and the playback state is copied; when it is the activity's own
        // playlist object, only the state is copied; a service without a playlist simply receives
        // this one. The service is reset after the hand-over.
        if (audioService != null && playlist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    if (servicePlaylist.isSamePlaylist(playlist)) {
                        // For example, if the service's index is 3 and the given playlist's item 3
                        // is the item being played, 3 is kept; otherwise the item is searched for
                        // below.
                        int savedIndex = servicePlaylist.getCurrentIndex();
                        if (savedIndex != -1) {
                            // The service playlist's own current index is trusted only if the given
                            // playlist's item at that index is the item the service is actually
                            // playing. Otherwise the index is searched for again.
                            if (!playlist.isValidIndex(savedIndex)
                                    || !AudioItem.isSameItem(playlist.getItem(savedIndex), audioService.getCurrentItem())) {
                                savedIndex = -1;
                            }
                        }
                        if (savedIndex == -1) {
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                // Lookup falls back from the item itself to its URI. -1
                                // from both means the track is not in this playlist, and nothing
                                // is selected.
                                savedIndex = playlist.indexOf(item);
                                if (savedIndex == -1) {
                                    savedIndex = playlist.indexOfUri(item.getUri());
                                }
                            }
                        }
                        if (playlist.isValidIndex(savedIndex)) {
                            playlist.setCurrentIndex(savedIndex);
                        }
                    } else {
                        return;
                    }
                }
                playlist.setState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.reset();
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio83113 audio;

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final Audio83113 audio = this.audio;
        }
    }

    /**
     * Reacts to the audio service broadcasts registered in onStart, but only while the service is
     * playing the displayed playlist, so another playlist's events leave the screen alone. It
     * works directly on the activity's package-private fields and methods.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio83113 audio;

        public AudioServiceReceiver(Audio83113 audio) {
            this.audio = audio;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (audio.isPlayingPlaylist()) {
                if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent
                            .getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                    final int playerType = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be a PlaybackState constant name; Enum.valueOf throws
                    // for a null or unknown name.
                    switch (PlaybackState.valueOf(state)) {
                        // Preparing shows the pause button, the title of the coming track and a
                        // zeroed position.
                        case Preparing: {
                            /*
                             * Set the track title text to the track we are
                             * preparing to play
                             */
                            if (audio.audioService != null) {
                                audio.setTrackTitle(audio.audioService
                                        .getNowPlayingText());
                            }
                            audio.updatePlayPauseButtons(true);
                            if (audio.blinkTimer != null && audio.currentTimeView != null) {
                                audio.blinkTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (audio.seekBar != null) {
                                audio.seekBar.setProgress(0);
                            }
                            audio.setCurrentTime("0:00");
                            break;
                        }
                        // Stopped resets the position, shows the play button and clears the title
                        // unless it already shows the no-track text.
                        case Stopped: {
                            if (audio.seekBar == null) {
                                audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
                            }
                            if (audio.seekBar != null) {
                                audio.seekBar.setProgress(0);
                            }
                            audio.setCurrentTime("0:00");
                            audio.updatePlayPauseButtons(false);
                            if (audio.blinkTimer != null && audio.currentTimeView != null) {
                                audio.blinkTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                audio.setTrackTitle("");
                            }
                            break;
                        }
                        case Playing: {
                            audio.updateSeekBar();
                            audio.updatePlayPauseButtons(true);
                            if (audio.blinkTimer != null && audio.currentTimeView != null) {
                                audio.blinkTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        // Paused starts the blinker instead of stopping it and shows the play
                        // button.
                        case Paused: {
                            audio.updatePlayPauseButtons(false);
                            if (audio.blinkTimer != null) {
                                audio.blinkTimer.start();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The rows are redrawn after every state change, whatever the state.
                    final BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while no seek bar is cached, such as after
                    // onStop.
                    if (audio.seekBar != null) {
                        final int seekPosition = intent.getIntExtra(
                                "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION",
                                0);
                        audio.seekBar.setProgress(seekPosition);
                        audio.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String statusText = intent.getStringExtra(
                            "com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no-track string. Non-empty text is blanked while the
                    // service is stopped and a real title is showing, so a stopped player shows an
                    // empty title.
                    if (statusText == null || statusText.length() == 0) {
                        statusText = audio.getString(R.string.no_track);
                    } else {
                        if (audio.audioService != null) {
                            if (audio.audioService.getState() == PlaybackState.Stopped &&
                                    audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                /*
                                 * Playback is stopped, so don't show the new
                                 * text in the status widget.
                                 */
                                statusText = "";
                            }
                        }
                    }
                    audio.setTrackTitle(statusText);
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                    // An error message, if present, replaces the title.
                    final String message = intent
                            .getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                    if (message != null) {
                        audio.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Handles the playlist manager's replies. Loaded and expanded results replace the displayed
     * playlist with the one in the manager's static holder, reapply the stored modes, sync with
     * the service and refill the list; a failed load triggers an expansion, and an expansion error
     * hides the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio83113 audio;

        public PlaylistManagerReceiver(Audio83113 audio) {
            this.audio = audio;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                /*
                 * Playlist was loaded, now populate the list.
                 */
                boolean isCurrentPlaylist = audio.audioService != null &&
                        (audio.audioService.getPlaylist() == null ||
                        audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));

                // Modes are read from preferences before the swap and applied to the received
                // playlist.
                final RepeatMode currentRepeat = audio.getRepeatMode();
                final PlayOrder currentOrder = audio.getPlayOrder();

                final Playlist receivedPlaylist = Audio83113_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    /*
                     * Populate the list and show play button
                     */
                    audio.playlist = receivedPlaylist;
                    audio.playlist.setRepeatMode(currentRepeat);
                    audio.playlist.setPlayOrder(currentOrder);
                    audio.syncPlaylist(audio.playlist);
                    audio.populateList(audio.getListView());
                    audio.updateShuffleIcon(audio.getPlayOrder());
                    audio.updateRepeatIcon(audio.getRepeatMode());
                    // A freshly loaded playlist is saved again through the manager.
                    audio.savePlaylist();
                    if (isCurrentPlaylist) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.reset();
                    }
                    // After the list is filled the seek bar is refreshed, and a paused service on
                    // this playlist restarts the blinker.
                    audio.updateSeekBar();
                    if (audio.audioService != null) {
                        if (audio.isPlayingPlaylist()) {
                            if (audio.audioService.getState() == PlaybackState.Paused) {
                                if (audio.blinkTimer != null) {
                                    audio.blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                /*
                 * No saved playlist could be loaded, so expand it again.
                 */
                audio.expandPlaylist();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                /*
                 * Playlist was expanded, now populate the list.
                 */
                boolean isCurrentPlaylist = audio.audioService != null &&
                        (audio.audioService.getPlaylist() == null ||
                        audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));

                final RepeatMode currentRepeat = audio.getRepeatMode();
                final PlayOrder currentOrder = audio.getPlayOrder();

                final Playlist receivedPlaylist = Audio83113_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    audio.playlist = receivedPlaylist;
                    audio.playlist.setRepeatMode(currentRepeat);
                    audio.playlist.setPlayOrder(currentOrder);
                    audio.syncPlaylist(audio.playlist);
                    audio.populateList(audio.getListView());
                    audio.updateShuffleIcon(audio.getPlayOrder());
                    audio.updateRepeatIcon(audio.getRepeatMode());
                    if (isCurrentPlaylist) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.reset();
                    }
                }
                // The spinner is hidden even when the manager's holder returned no playlist.
                audio.hideProgress();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83113.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING changes the
                // screen, by hiding the spinner.
                final String status = intent
                        .getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            audio.hideProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService and
     * unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio83113 audio;

        public SetRingtoneReceiver(Audio83113 audio) {
            this.audio = audio;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
