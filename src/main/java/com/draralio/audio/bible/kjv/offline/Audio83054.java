/*
 * Shows one fixed audio playlist as a list and controls its playback through a bound AudioService,
 * while a bound AudioCacheService handles offline copies, saved progress and downloads. onStart
 * binds both services and registers three broadcast receivers, and onStop unbinds and unregisters
 * them, so the service fields can be used only between those two calls. The playlist is built
 * straight from resource arrays, or, when those arrays mark it as expandable, it comes from a
 * playlist manager service that loads, expands and saves it as JSON and reports back through
 * PlaylistManagerReceiver. Shuffle and repeat modes are kept in shared preferences and pushed to
 * both the local playlist and the service's playlist. Buttons, list clicks and context-menu items
 * become intents or calls to the player, cache and ringtone services, whose broadcasts then update
 * the seek bar, title and list rows.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio83054 extends SherlockListActivity implements View.OnClickListener {
    private static boolean autoPlayEnabled = true;
    /**
     * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
     * shows home-as-up for the "classic" style.
     */
    private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();
    /**
     * Listens for load, expand, save and error broadcasts from the playlist manager. It is
     * registered in onStart only while this field is null, and onStop unregisters it and sets it
     * back to null so the next start registers a fresh one.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The running cache-state task; refreshViews cancels the old one before starting a new one,
     * and onStop cancels it and drops it.
     */
    private Audio83054CacheSyncTask loadTask;
    /**
     * Content view of track-info dialog 2, inflated in onCreateDialog; onPrepareDialog fills its
     * rows and onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info scroll view, written to the saved state under
     * "TrackInfoScrollY" and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * This string and the five after it are the details shown by dialog 2. A null or empty value
     * hides that detail's heading, divider and text; only the title row falls back to a "no title"
     * string. All six survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Set just before showDialog(3) so onPrepareDialog knows
     * what to fetch, and saved as "GettingTrackInfo" so a recreated activity can tell a fetch was
     * in progress. It is cleared in onDestroy and when an asset cannot be opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The fetch task started for dialog 3; onDestroy cancels it with interruption and drops it.
     */
    TaskHandle trackInfoTask;
    /**
     * True when the track resource arrays describe a playlist that must be expanded. That choice
     * sends onCreate to the playlist manager, makes onRestart reload or re-expand, and makes
     * onStop save the list.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList that finds both a playlist and a service may start track 0
     * and then clears the flag; onCreate starts it at false.
     */
    boolean pendingScrollToTrack;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state captured in onSaveInstanceState, picked up in onRestoreInstanceState and
     * applied once in onResume before it is nulled.
     */
    private Parcelable listState;
    /**
     * The refresh action item; it is non-null only while the options menu keeps that item, and
     * showProgressAction needs it to show the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it once
     * refreshMenuItem is set. It is saved as "StartProgressWhenActionReady".
     */
    private boolean progressActionPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether dialog 2 is showing details. onPrepareDialog fills the dialog only when it is set,
     * and onCreate passes a zero max age to the loader when it is restored as true.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices, and subtracted again when a playlist index
     * selects a row.
     */
    private int listOffset;
    /**
     * The activity's playlist. It stays null until it is built in onCreate or arrives through
     * PlaylistManagerReceiver, so every user checks it for null.
     */
    Playlist playlist;
    TaskHandle pendingLoadTask;
    /**
     * Looked up again by each updateProgress call and nulled in onStop, so it points into the
     * current layout only while the activity is started.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it as "StatusText".
     */
    String statusText;
    /**
     * Bound player service; null before the connection completes and after onDestroy, which is why
     * almost every use is guarded.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True once the cache service connection is up; together with cacheBindRequested it decides
     * whether onStart binds and whether onStop unbinds.
     */
    boolean cacheBound;
    private boolean cacheBindRequested = false;
    /**
     * Bound cache service. When it is null, the context-menu download and delete actions send
     * intents to AudioCacheService instead of calling it directly.
     */
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not resolved yet. onCreate fills it from ActivityHelper.
     */
    int themeStyle = -1;
    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One toast reused by showStatus, so quick presses of the shuffle or repeat toggle replace the
     * message instead of queuing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Set when the player connection is up. With serviceBinding it stops onStart and playTrack
     * from binding twice and tells onStop whether unbindService is needed.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * This flag and the next four gate the ringtone, notification, alarm, share and share-menu
     * actions; each starts as true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean dialogShown = false;
    /**
     * Created on the thread that creates the activity; onPrepareDialog posts the track-info
     * fallback and error runnables to it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation at creation time, or -1 when no display was returned.
     */
    private int displayRotation = -1;
    /**
     * The same connection object is used by the bind in onStart, the bind in playTrack and the
     * unbind in onStop, which unbindService requires.
     */
    private ServiceConnection audioConnection = new Audio83054PlaybackConnection(
            this);
    private ServiceConnection cacheConnection = new Audio83054CacheConnection(
            this);
    /**
     * Timer around Audio83054BlinkRunnable. The receiver starts it when playback is paused and
     * stops it, then makes the current time visible, on preparing, playing and stopped; onDestroy
     * also stops it.
     */
    RepeatingTimer progressAnimator = new RepeatingTimer(
            new Audio83054BlinkRunnable(this));
    /**
     * Posted to the seek bar one second ahead by updateProgress while the player is playing.
     */
    Runnable seekUpdater = new Audio83054ProgressUpdater(this);

    /**
     * Builds the share/label text for one item. With a title, artist, album and year it reads
     * "Song (Band, Album, 2001)"; with a title and year only, "Song (2001)". If the item has no
     * title, the URI alone is used and shouldShowUri is not consulted. An empty description, as for
     * a null item, gives "" so the caller falls back to the app title.
     */
    private String buildTrackLabel(AudioItem item) {
        String text = "";
        if (item != null) {
            // The title is the base. The parenthesised part is added only when at least one of
            // artist, album and year is non-empty, and its commas follow whichever fields exist:
            // title "Song" with only album "Live" and year "1999" gives "Song (Live, 1999)".
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artistName = item.getArtist();
                String albumName = item.getAlbum();
                String albumYear = item.getYear();
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasYear = albumYear != null && albumYear.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artistName;
                        if (hasAlbum) {
                            text = text + ", " + albumName;
                        }
                        if (hasYear) {
                            text = text + ", " + albumYear;
                        }
                    } else if (hasAlbum) {
                        text = text + albumName;
                        if (hasYear) {
                            text = text + ", " + albumYear;
                        }
                    } else if (hasYear) {
                        text = text + albumYear;
                    }
                    text = text + ")";
                }
                // shouldShowUri is read only on this titled branch; it adds the URI after a single
                // space, so "Song (1999)" becomes "Song (1999) " followed by the URI.
                if (item.shouldShowUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                text = item.getUri();
                // A null URI would break the length check in the return, so a null or empty URI is
                // replaced by "", which ends as an empty label.
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            }
        }
        // A non-empty label becomes the format argument of listening_to; only the empty case skips
        // formatting, so callers test for length 0 to choose their fallback.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private void setRingtone(int whichItem, int type) {
        // Checks are made in order: mounted external storage, a loaded playlist, a valid item, not
        // a live stream, and telephony for the ringtone type only. Each failure shows a long
        // toast, and the storage and live-stream toasts name the sound type through
        // getSoundTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An index outside the playlist leaves item null and ends in the "could not get
                // selected item" toast instead of an exception.
                if (playlist != null && playlist.isValidIndex(whichItem)) {
                    item = playlist.getItem(whichItem);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                Audio83054.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audio83054.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The copy and registration happen in SetRingtoneService, which gets the
                        // item, the playlist folder and the sound type; its RINGTONE_SET or ERROR
                        // broadcast reaches SetRingtoneReceiver.
                        Intent intent = new Intent(Audio83054.this,
                                SetRingtoneService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            Audio83054.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio83054.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Audio83054.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis on as
        // the allowed age. The outcome comes back as PLAYLIST_LOADED, which installs the list, or
        // PLAYLIST_NOT_LOADED, which makes the receiver expand it instead. Callers pass one day
        // (86400000 ms) or 0.
        Intent getPlaylist = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.LOAD",
                null, this, Audio83054_PlaylistManager.class);
        getPlaylist.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83054_playlist.json");
        getPlaylist.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(getPlaylist);
    }

    void updateList(ListView taskOutput) {
        // A null list view makes the whole call do nothing, which also leaves pendingScrollToTrack
        // set.
        if (taskOutput != null) {
            // The first call creates the adapter around the current playlist; later calls only
            // hand the existing adapter the new playlist, so the list keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio83054));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the row and pixel offset saved by savePosition; with no saved values both
            // are 0 and the list shows its top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int position = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // The flag is cleared only when a playlist and a service both exist; otherwise it
            // waits for a later call.
            if (pendingScrollToTrack && playlist != null && audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so an idle service starts track 0 whatever it holds,
                // while a paused service does so only when it holds a different playlist.
                if (audioService.isIdle() || audioService.isPaused() && !isSame) {
                    playTrack(0);
                }
                pendingScrollToTrack = false;
            }
        }
    }

    void updateShuffleIndicator(PlayOrder newPlaylistMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Only SHUFFLE shows the "on" drawable; SEQUENTIAL and any other order show "off".
            switch (newPlaylistMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setShuffleMode(PlayOrder newPlaylistMode, String message) {
        if (playlist != null) {
            // The local playlist takes the new order first and gets a fresh shuffle, so the
            // service's list can then be compared against it.
            playlist.setPlayOrder(newPlaylistMode);
            if (newPlaylistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist gapless = null;
        if (audioService != null) {
            gapless = audioService.getPlaylist();
        }
        // The service's playlist is shuffled only when its order differs from the local one, so a
        // list already in the same order is left alone; with no local playlist it is always
        // reshuffled.
        if (gapless != null) {
            gapless.setPlayOrder(newPlaylistMode);
            if (newPlaylistMode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!gapless.hasSameOrder(playlist)) {
                        gapless.shuffle();
                    }
                } else {
                    gapless.shuffle();
                }
            }
        }
        updateShuffleIndicator(newPlaylistMode);
        // Stored in the same named preferences file that getShuffleMode reads, under
        // PLAYLIST_MODE; commit writes it before returning, so a read that follows sees the new
        // value.
        SharedPreferences settings = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newPlaylistMode.name());
                editor.commit();
            }
        }
        // The options menu passes null and stays silent; the on-screen toggle passes a message
        // that appears in the shared toast.
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    void updateRepeatIndicator(RepeatMode newRepeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            // OFF and any other value show the plain drawable; ONE_TRACK and ALL_TRACKS each have
            // their own.
            switch (newRepeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        // The service and the local playlist both get the mode, since either one may be driving
        // playback.
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        updateRepeatIndicator(newRepeatMode);
        // Persisted under REPEAT_MODE in the file getRepeatMode reads.
        SharedPreferences settings = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    private void showStatus(String message) {
        // Null or empty messages are ignored, so callers can pass null to mean no feedback.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                // Created lazily with empty text; each call afterwards only changes the text and
                // shows the same toast again.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playback is running and the service holds this playlist. In
        // every other case play is shown, so exactly one of the two buttons is visible whenever
        // both exist.
        boolean playingThis = playing && isPlayingThisPlaylist();
        // Buttons are found lazily and cached, so the call works before onCreate has looked them
        // up.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isCachedFile(String uri) {
        // A null or empty URI, or an unbound cache service, returns false without touching the
        // file system; otherwise the result is whether a file exists at the path the cache service
        // gives for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    private void playTrack(int track) {
        if (playlist != null) {
            // The cursor moves before the adapter lookup so the playlist and the play intent agree
            // on the track. getListAdapter must be non-null here.
            playlist.setCurrentIndex(track);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            // The service gets this playlist and is reset with auto-play off, and the track is
            // then chosen by TRACK_INDEX in the play intent.
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", track);
            startService(intent);
            // Clearing the cached title view makes the next updateProgress look it up again and
            // write the service's now-playing text into it.
            trackTitleView = null;
            // When the connection is not up yet, the same play intent is used for the bind and
            // serviceBinding is set so onStart does not bind a second time; when it is up, the
            // seek bar is refreshed at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    // Hands the given playlist to the service; when the service already plays the
    // same list, its current track and player state are carried over first.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds exactly this activity's playlist object, index
                // matching is skipped and only the state is copied. A different list that is not
                // the same playlist ends the call, and the service keeps what it has.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's cursor is trusted only when it is set and the new list's item
                    // at that index is the item actually playing. Otherwise the playing item is
                    // searched for in the new list, first by item and then by URI. If neither
                    // matches, the index is -1.
                    if (index == -1 || !AudioItem.isSameItem(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // For example, if the service plays index 5 and the new list holds that item
                    // at index 7 after a reshuffle, the check fails, indexOf finds 7 and the new
                    // list's cursor moves there. An index of -1 leaves the cursor unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service's state lets the new list show the same playing or paused
                // state in its rows.
                newPlaylist.setState(audioService.getState());
            }
            // Reset follows setPlaylist, the same order playTrack and onClick use.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    private void setTotalTime(String time) {
        // Looked up lazily, like the other time and title views, so it works before and after
        // onStop clears the cached views.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private String getSoundTypeName(int type) {
        String name;
        // Only the three RingtoneManager types reach this switch from the context menu; any other
        // value throws.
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

    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so the text survives even when the
        // controls were not inflated.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        // Builds a playlist with the fixed path, the saved order and repeat modes and this class
        // as owner. It puts that list in the manager's static slot, then starts the EXPAND action
        // with the four track resource arrays and the JSON file name.
        Intent playlistIntent = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio83054_PlaylistManager.class);
        Playlist expandablePlaylist = new PlaylistExpander(this)
                .setPath("Audio83054/playlist_513004_530702_83054")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (expandablePlaylist != null) {
            Audio83054_PlaylistManager.setLoadedPlaylist(expandablePlaylist);
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83054_track_files);
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83054_track_titles);
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83054_track_descriptions);
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83054_track_types);
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    "Audio83054_playlist.json");
            // SAVE_AFTER_EXPANDING is set, which matches the PLAYLIST_EXPANDED branch of the
            // receiver not calling savePlaylist itself.
            playlistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(playlistIntent);
            // The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showProgressAction();
        } else {
            // When the builder returns null, nothing is sent to the manager; the user gets a toast
            // and the list is redrawn from the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode newRepeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            // When the key is missing the default text "OFF" is used. Text that names no
            // RepeatMode constant makes valueOf throw.
            String repeatModeText = settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            newRepeatMode = RepeatMode.valueOf(repeatModeText);
        }
        // The result is null only when getSharedPreferences returned null; then the local
        // playlist, then the service, then OFF supplies the mode.
        if (newRepeatMode == null) {
            if (playlist != null) {
                newRepeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                newRepeatMode = audioService.getRepeatMode();
            } else {
                newRepeatMode = RepeatMode.OFF;
            }
        }
        return newRepeatMode;
    }

    final PlayOrder getShuffleMode() {
        PlayOrder newPlaylistMode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            // Same pattern as getRepeatMode: a missing key gives SEQUENTIAL and unknown text makes
            // valueOf throw.
            String playlistModeText = settings.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            newPlaylistMode = PlayOrder.valueOf(playlistModeText);
        }
        // The playlist, service and SEQUENTIAL fallbacks apply only when no preferences object was
        // returned.
        if (newPlaylistMode == null) {
            if (playlist != null) {
                newPlaylistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                newPlaylistMode = audioService.getPlayOrder();
            } else {
                newPlaylistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return newPlaylistMode;
    }

    private void savePosition() {
        // Stores the first visible row and its top edge in pixels. Row 12 with top -30 means row
        // 12 is scrolled 30 px above the list top, and updateList restores that exact view through
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View list = getListView().getChildAt(0);
        int top = list == null ? 0 : list.getTop();
        // getPreferences is private to this activity and holds the scroll data, while the shuffle
        // and repeat modes live in the shared named file.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // "This playlist" means the service's playlist counts as the same as the local one under
        // isSamePlaylist, not that it is the same object.
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
        // Cancelling first means only one cache-sync task runs at a time.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new Audio83054CacheSyncTask();
        // The task needs its activity before execute so its work can reach the services and the
        // adapter.
        loadTask.activity = this;
        loadTask.execute();
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
        // false, which hides the ringtone menu item and blocks ringtones.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String shareText = "";
        // A prepared service wins even when it plays another playlist. Its now-playing text is
        // used unless it equals the no_track string, and the URI is appended when the item asks
        // for it.
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = buildTrackLabel(item);
        }
        // Every path that leaves the text empty shares "listening to" with the app title, so a
        // share intent always carries text.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, themeStyle));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        return share;
    }

    private void showProgressAction() {
        // Without the menu item the request is recorded, and onCreateOptionsMenu shows the spinner
        // once the item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            // The pending flag is cleared even with no menu item, so a later menu creation does
            // not show a spinner that is no longer needed.
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    final void updateProgress() {
        // Looked up again on each call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this playlist; for any other
            // playlist it is disabled and left as it is.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // Max and progress share the service's units, and a position of -1 shows 0 and
                    // "0:00".
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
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
                    // Any queued update is removed before posting, so at most one seekUpdater
                    // waits, one second ahead, while playback runs.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    // Before the player is prepared the bar is zeroed, but the time labels keep
                    // their text.
                    seekBar.setProgress(0);
                }
                // A new listener object is set on every call; it gets the activity so seeking can
                // reach the service.
                seekBar.setOnSeekBarChangeListener(new Audio83054SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.SAVE", null,
                this, Audio83054_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83054_playlist.json");
        // The manager reads the list from its static slot, so it is set before the service starts;
        // the PLAYLIST_SAVED reply is ignored by the receiver.
        Audio83054_PlaylistManager.setLoadedPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the service this playlist, resets it and starts the play action
                    // at the playlist's cursor, or at 0 when there is no playlist, with
                    // PLAYER_TYPE 0.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop are sent as intents whatever playlist the service holds.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list it moves the track itself; otherwise only the
                // local cursor moves and the list is redrawn so the highlighted row follows, with
                // nothing played.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // MANUAL marks this as a user step through the list.
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // A two-state toggle read from the stored mode, so the menu and the button stay in
                // step.
                PlayOrder mode = getShuffleMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Each press moves the repeat mode on in the cycle OFF, ONE_TRACK, ALL_TRACKS,
                // then OFF again.
                switch (mode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // The item id is the list row placed there by onCreateContextMenu; INVALID_POSITION items
        // go to the default handler.
        if (id == ListView.INVALID_POSITION) {
            handled = super.onContextItemSelected(item);
        } else {
            // From here on id is a playlist index, not a row.
            id = listOffset + id;
            // Groups 1 to 3 set a sound from the item and 4 shares it. Group 6 fetches track info;
            // 11 and 12 download with or without auto-play, and 13 cancels a download. Groups 14
            // and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes the cached copy.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the selected row's label rather than the playing track's, with the
                    // same app-title fallback as createShareIntent.
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null) {
                                String shareText = buildTrackLabel(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, themeStyle));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(
                                        Audio83054.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio83054.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            // The item is stored before dialog 3 is shown because onPrepareDialog
                            // for that dialog reads it to start the fetch.
                            selectedItem.getType().isLiveStream();
                            pendingTrackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        // Items that are not downloadable and live streams are skipped without a
                        // message. When the cache service is not bound, the same request goes out
                        // as a DOWNLOAD intent whose AUTOPLAY extra matches the third argument of
                        // download.
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            if (!selectedItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null && selectedItem.isDownloadable()) {
                            if (!selectedItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(id);
                    break;
                case 15:
                    playTrack(id);
                    break;
                case 16:
                    // Pause and stop apply only when the selected row is the current track of the
                    // playlist the service holds; any other row does nothing.
                    if (audioService != null && playlist != null) {
                        Playlist gapless = audioService.getPlaylist();
                        boolean isSame = playlist.isSamePlaylist(gapless)
                                && playlist.isCurrentIndex(id);
                        if (isSame) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        Playlist gapless = audioService.getPlaylist();
                        boolean isSame = playlist.isSamePlaylist(gapless)
                                && playlist.isCurrentIndex(id);
                        if (isSame) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean modified = false;
                        Playlist gapless = audioService.getPlaylist();
                        boolean isSame = playlist.isSamePlaylist(gapless)
                                && playlist.isCurrentIndex(id);
                        // For the current track the player seeks to 0 and the stored progress is
                        // cleared. For any other track only the stored progress is cleared, which
                        // needs the cache service. The list is redrawn only when one of these
                        // happened.
                        if (isSame) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(id), 0);
                            }
                            modified = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                            modified = true;
                        }
                        if (modified) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            // Deletes the cached copy directly when bound, otherwise through a
                            // DELETE intent with the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the default handler's answer at once.
                    return super.onContextItemSelected(item);
            }
            // Every known group reports the item as handled, even when a flag, a null or a failed
            // check meant nothing was done.
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub is inflated with the music_controls layout; NO_ID lets the inflated view keep
        // its own id, so the play, pause and seek views inside it can be found by their ids.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(ViewStub.NO_ID);
            View view = musicControls.inflate();
            if (view == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse error is swallowed and the title keeps its layout colour.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Each control that exists gets this activity as its click listener, which routes all of
        // them to onClick.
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View button2;
        button2 = findViewById(R.id.indicator_shuffle_box);
        if (button2 != null) {
            button2.setOnClickListener(this);
        }
        button2 = findViewById(R.id.indicator_repeat_box);
        if (button2 != null) {
            button2.setOnClickListener(this);
        }
        if (themeStyle == -1) {
            themeStyle = ActivityHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityHelper.setupActionBar(bar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, bar, themeStyle);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean gettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote. gettingTrackInfo is true when a detail fetch
        // was under way when the old instance went away.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is written back at once, so the controls show it before the
            // service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingScrollToTrack = false;
        // When the manager is already loading or expanding, no second request is made and only the
        // flags and spinner are restored. Otherwise an expandable list is loaded with a one-day
        // max age (24 × 60 × 60 × 1000 = 86400000 ms), and a fixed list is built from the arrays
        // and shown at once.
        if (!Audio83054_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83054_track_types,
                    R.array.Audio83054_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long requiredAgeMillis = 86400000;
                // A zero max age is passed when track-info state was restored.
                if (showingTrackInfo || gettingTrackInfo) {
                    requiredAgeMillis = 0;
                }
                loadPlaylist(requiredAgeMillis);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Audio83054/playlist_513004_530702_83054")
                        .setTracks(this,
                                R.array.Audio83054_track_files,
                                R.array.Audio83054_track_titles,
                                R.array.Audio83054_track_descriptions,
                                R.array.Audio83054_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // Recomputed only on a fresh start; after recreation the saved flag is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83054_track_types,
                        R.array.Audio83054_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio83054_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.applyTo(this);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Display comes from the window manager; only its rotation is kept.
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row is turned into a playlist index for the check, but each item's id keeps the row,
        // and onContextItemSelected adds the offset back.
        int position = info.position + listOffset;
        // An index outside the playlist leaves the menu with no header and no items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // A null item gets a generic header and no info entry, but the sound and share
                // entries are still added.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id and reused, so per-show content goes in
        // onPrepareDialog. Dialog 0 is About, 2 shows details and 3 is the wait spinner that
        // starts the fetch.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's rows after creation.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Audio83054.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio83054DismissClickListener(this))
                        .setOnCancelListener(new Audio83054DismissCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the spinner goes to Audio83054LoadCancelListener with the activity.
                progress.setOnCancelListener(
                        new Audio83054LoadCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets its history file and an intent built now, so its text reflects
        // the track at menu-creation time.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    sap.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and remembered only for expandable playlists; a spinner
        // requested earlier is shown as soon as the item exists.
        if (needRefreshAction) {
            MenuItem item = menu.findItem(R.id.refresh);
            refreshMenuItem = item;
            if (progressActionPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The detail fetch is cancelled and dropped so its callback does not hold this instance.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        if (progressAnimator != null) {
            progressAnimator.stop();
        }
        // Dropping the service reference makes later guarded calls skip the service.
        audioService = null;
        // Drawables are detached from the frosting view so they stop referring to it.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        // Row position plus offset gives the track index; negative results are ignored.
        int track = listOffset + position;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(listview, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved first so updateList can restore it after the
                // expanded list arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so they also go to
            // ActivityHelper.handleOptionsItem and then to the default handler.
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat changes from the menu are ignored until a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService service = audioService;
                    if (isPlayingThisPlaylist()) {
                        currentIndex = service.getPlaylist().getCurrentIndex();
                    }
                }
                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    // Playlist index minus offset gives the list row.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }
        // Items not handled here go to ActivityHelper first and then to the default handler.
        if (handled || ActivityHelper.handleOptionsItem(this, item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position and player cursor every time the activity leaves the front.
        savePosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Rows are filled only when details are ready and the view exists. The title always
            // shows, with a fallback, and each other detail shows or hides its heading, divider
            // and text together according to whether its value is empty.
            if (showingTrackInfo && trackInfoView != null) {
                View view;
                TextView textView;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                view = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                view = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                view = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Posting to the scroll view runs Audio83054ScrollRunnable after the new
                        // text is laid out.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio83054ScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch. Live streams use RemoteInfoTask on the URI. Assets are
            // opened from the APK. Everything else uses MetadataExtractTask.
            AudioItem selectedItem = pendingTrackInfoItem;
            if (selectedItem != null) {
                if (selectedItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = selectedItem;
                    Audio83054StreamInfoCallback callback = new Audio83054StreamInfoCallback(
                            this, selectedItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(selectedItem.getUri());
                } else {
                    pendingTrackInfoItem = selectedItem;
                    Audio83054TrackInfoCallback callback = new Audio83054TrackInfoCallback(
                            this, selectedItem);
                    // For an asset, the file is opened from the APK under the playlist folder when
                    // there is one: folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                    if (selectedItem.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        trackInfoTask = loader;
                        try {
                            String fileLocalName = selectedItem.getUri();
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistFolder != null
                                    && !"".equals(playlistFolder)) {
                                fileLocalName = playlistFolder + "/" + fileLocalName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fileLocalName);
                            loader.execute(fd);
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the task and item are cleared and
                            // Audio83054TrackInfoRunnable is posted with the item.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio83054TrackInfoRunnable(this,
                                        selectedItem));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are read from their URI
                        // by MetadataExtractTask; both this task and the asset task report to the
                        // same callback.
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        trackInfoTask = task;
                        task.execute(selectedItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, an error toast runnable is posted.
                handler.post(new Audio83054TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Checks the shuffle and repeat entries that match the stored modes each time the
                // menu opens, so they follow the button toggles.
                PlayOrder mode = getShuffleMode();
                int id = R.id.shuffle_mode_on;
                if (mode == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }
                MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                // A mode outside the three cases leaves the "off" entry checked.
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable list, an EXPANDED status is expanded again and a SAVED status is
        // reloaded with a one-day max age; any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83054_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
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
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the restart as a configuration change before the base class returns its retained
        // object.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so this instance can use it again if it
        // resumes.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while details are showing; otherwise
        // the key is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), themeStyle);
        // The player type preference is read again on every start.
        streamType = PodcastPreferences.getPlayerType(this);
        // Binding with the START action and PLAYER_TYPE 0 is skipped while a connection is up or a
        // bind is pending.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent setup = new Intent(
                    "com.draralio.audio.bible.kjv.offline.audio.action.START",
                    null, this, AudioService.class);
            setup.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(setup, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound once per start, guarded by the same two-flag pattern.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // The player receiver is registered for the state, now-playing text, position, track and
        // error broadcasts; onStop unregisters it.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Gives the seek bar its first state; it stays disabled until the service holds this
        // playlist.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Audio83054_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The cache-sync task is cancelled and dropped before the services it uses are unbound.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding happens after a completed connection or an outstanding bind request, and both
        // flags are reset so the next onStart binds again.
        if (serviceConnected || serviceBinding) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next updateProgress and setTrackTitle look them up
        // again, and any spinner is hidden.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio83054 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here.
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio83054 activity;

        public AudioServiceReceiver(Audio83054 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service holds this activity's playlist.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra must name a PlaybackState constant. PlaybackState.valueOf throws
                    // on any other text.
                    String state = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                    intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(state)) {
                        case Paused: {
                            // Paused shows the play button and starts the progress timer.
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressAnimator != null) {
                                activity.progressAnimator
                                        .start();
                            }
                            break;
                        }

                        case Preparing: {
                            // Preparing shows the new title and the pause button and resets the
                            // bar and time to zero.
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService
                                        .getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressAnimator != null
                                    && activity.currentTimeView != null) {
                                activity.progressAnimator.stop();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        }

                        case Playing: {
                            // Playing refreshes everything through updateProgress, which also
                            // schedules the one-second seek updates.
                            activity.updateProgress();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressAnimator != null
                                    && activity.currentTimeView != null) {
                                activity.progressAnimator.stop();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                            break;
                        }

                        case Stopped: {
                            // Stopped resets the bar and time and shows play. The title is cleared
                            // unless it already shows the no-track text.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity
                                        .findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressAnimator != null
                                    && activity.currentTimeView != null) {
                                activity.progressAnimator.stop();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                            if (activity.statusText != null
                                    && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        }
                    }
                    // The rows are redrawn after every state change so their indicators match the
                    // player.
                    BaseAdapter adapter = (BaseAdapter) activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    if (activity.seekBar != null) {
                        // A missing SEEK_POSITION extra moves the bar and time to 0.
                        int position = intent
                                .getIntExtra(
                                        "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION",
                                        0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String label = intent
                            .getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no-track string. When the service is stopped and the
                    // title shows anything but that string, the new label is blanked instead: a
                    // title "Track 3" with a stopped service becomes "".
                    if (label == null || label.length() == 0) {
                        label = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null
                                && activity.audioService
                                .getState() == PlaybackState.Stopped) {
                            boolean eggtart = activity.statusText != null
                                    && !activity.statusText.equals(activity
                                    .getString(R.string.no_track));
                            if (eggtart) {
                                label = "";
                            }
                        }
                    }
                    activity.setTrackTitle(label);
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                    // Error text replaces the title; a null message leaves the title as it is.
                    String errorMessage = intent
                            .getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio83054 activity;

        public PlaylistManagerReceiver(Audio83054 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before the playlist is replaced: true when the service has no
                // playlist or holds one matching the old local list, so it should follow the newly
                // loaded one.
                boolean playThis = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist()
                                .isSamePlaylist(activity.playlist));
                // The stored modes override whatever the loaded list carried.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();
                Playlist loadedPlaylist = Audio83054_PlaylistManager
                        .getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);
                    // The service is synced first, then the list and both indicators are redrawn,
                    // and the loaded list is saved back through the manager.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    activity.savePlaylist();
                    // When the service was following this list, it now gets the new object and is
                    // reset.
                    if (playThis) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                    activity.updateProgress();
                    // A paused player restarts the progress timer, as the Paused broadcast would.
                    if (activity.audioService != null) {
                        if (activity.isPlayingThisPlaylist() &&
                                activity.audioService
                                        .getState() == PlaybackState.Paused) {
                            if (activity.progressAnimator != null) {
                                activity.progressAnimator
                                        .start();
                            }
                        }
                    }
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing saved could be loaded, so the list is built by expanding the resource
                // arrays.
                activity.expandPlaylist();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same install steps as the loaded branch, without the save and the timer.
                boolean playThis = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist()
                                .isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();
                Playlist loadedPlaylist = Audio83054_PlaylistManager
                        .getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (playThis) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                }
                // The spinner is hidden even when no expanded list was returned.
                activity.hideProgressAction();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusText = intent.getStringExtra(
                        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws on unknown status text; only ERROR_EXPANDING has an effect,
                    // which is to hide the spinner.
                    PlaylistStatus status = PlaylistStatus
                            .valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            activity.hideProgressAction();
                            break;
                        }
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio83054 activity;

        public SetRingtoneReceiver(Audio83054 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
