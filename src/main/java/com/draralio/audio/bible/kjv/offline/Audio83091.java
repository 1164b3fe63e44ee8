/*
 * A list activity that shows one playlist of audio tracks with transport controls, binding to
 * AudioService for playback and AudioCacheService for downloads while started. The playlist either
 * comes from resource arrays at once or, when expandable, through Audio83091_PlaylistManager
 * requests whose results reach PlaylistManagerReceiver by broadcast; syncPlaylist then hands it to
 * the service. Service state reaches the controls through AudioServiceReceiver and the connection
 * callbacks. Shuffle and repeat choices live in shared preferences, and track info is fetched
 * through dialogs 3 and 2, its fields kept here so the saved-state bundle carries them across
 * recreation.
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

public class Audio83091 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name the playlist manager stores the playlist under; passed with every load, save and
     * expand request.
     */
    private static final String PLAYLIST_FILENAME = "Audio83091_playlist.json";
    private static final String THEME_NAME = "classic";
    /**
     * Path set on every playlist built here, both the fixed one in onCreate and the one in
     * expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Audio83091/playlist_513004_530702_83091";

    private static boolean ringtoneAllowed = true;
    /**
     * Static, so one HomeAsUpHelper is shared by every instance of this activity.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActivityHelper once.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private TextView totalTimeView;
    /**
     * The running cache-state task started by refreshViews; a new call cancels the old one, and
     * onStop cancels it too.
     */
    private Audio83091CacheRefreshTask loadTask;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no-track string and it is saved in the instance state.
     */
    String statusText;
    private Audio83091$AudioServiceReceiver audioServiceReceiver;
    private Audio83091$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio83091$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Scroll state of the list, set when state is saved or restored and applied once in onResume.
     */
    private Parcelable listState;
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService ;
    private Toast toast = null;
    /**
     * Set by the playback connection callbacks; with serviceBindRequested it keeps onStart from
     * binding twice, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Checked with cacheBindRequested in onStart and onStop around the cache service binding, the
     * same way the pair above guards the playback binding.
     */
    boolean audioServiceBound;
    private boolean cacheBindRequested = false;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageView albumArtView;
    /**
     * When true, the next refreshListAdapter with a bound service may start track 0 and then
     * clears it; onCreate starts it false.
     */
    boolean needsInitialSync;
    private boolean retainingConfig;
    /**
     * Whether the track arrays must be expanded through the playlist manager; decides loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to a list position to get a playlist index, and subtracted when going from index to
     * row.
     */
    private int listOffset;
    /**
     * Metadata task feeding the info dialog; cancelled in onDestroy.
     */
    Cancelable infoTask;
    private View infoDialogView;
    int infoScrollY;
    /**
     * Set when the spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean refreshProgressPending;
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; set only for expandable playlists.
     */
    private boolean refreshActionNeeded;
    Audio83091CacheRefreshTask expandTask;
    /**
     * Item whose info dialog 3 loads; saved in the instance state and restored in onCreate.
     */
    AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Switches for context-menu and share entries; all start true and no code in this class
     * changes them.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables run there after the
     * current callback returns.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection serviceConnection = new Audio83091PlaybackServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio83091CacheConnection(this);
    /**
     * Runs its toggle runnable repeatedly while started; started in the paused state and stopped
     * otherwise.
     */
    RepeatingTimer progressTicker = new RepeatingTimer(new Audio83091VisibilityToggle( this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service plays.
     */
    Runnable seekUpdater = new Audio83091ProgressUpdater(this);
    private int displayRotation = -1;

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
     * Builds the "listening to" text for a track: the title, then artist, album and year in
     * parentheses where present, then the uri for items with detail. Example: title "T", artist
     * "A", no album, year "Y" gives "T (A, Y)". With no title the uri alone is used, and a null
     * item gives an empty title. A non-empty title goes through R.string.listening_to; an empty one
     * gives "" so the caller falls back to the app title.
     */
    private String getItemTitle(AudioItem item) {
        String title = "";

        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // The uri is appended after a space for items that ask for it, e.g. "T (A, Y)
                // uri".
                if (item.shouldShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                // An untitled item uses its uri as the whole title, without the artist, album or
                // year.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }

        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Sets the track at a playlist index as ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the type. Checks run in order:
     * external storage mounted, playlist present, valid index, not a live stream, and for
     * ringtones a device with telephony; each failure shows its own long toast.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // Storage is checked first, so with no mounted storage the no-storage toast shows even
        // when the playlist is missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(Audio83091.this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra(
                                "com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes the transport buttons and indicator boxes. Play, pause and stop reach the service as
     * start intents. Previous and next go to the service when it plays this playlist, and
     * otherwise only move this playlist's current index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (audioService != null) {
                    // Play first makes this playlist the service's own and resets the service,
                    // then asks to play from the playlist's current index, 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (vid == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (vid == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);

                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (vid == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
                // and back to OFF, each change toasted.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (vid == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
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
     * The item id carries the row position set in onCreateContextMenu and the group id the action;
     * adding listOffset gives the playlist index. Group 1 to 3 set ringtone, notification and
     * alarm, 4 shares, 6 opens info, 11 and 12 download with and without autoplay, 13 cancels a
     * download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds saved progress and 19 deletes the
     * cached copy. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        if (item.getItemId() != -1) {
            int index = listOffset + item.getItemId();
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (showShareMenu) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackString = getItemTitle(audioItem);
                                // A track with no usable title is shared as listening to the app
                                // title.
                                if (trackString.length() == 0) {
                                    trackString = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, themeIndex));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, trackString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Dialog 3 reads pendingTrackItem in onPrepareDialog, so it is set
                            // before showDialog.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped without a
                        // message.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service bound the request goes to it directly;
                            // otherwise a DOWNLOAD intent starts the service with the uri and the
                            // autoplay flag.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        audioItem.getUri());
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        audioItem.getUri());
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling works only while the cache service is bound; there is no
                        // intent route for it.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the track at this index.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause acts only when the item is the service's current track in this
                            // same playlist, with autoplay switched off first.
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Stop acts under the same current-track rule as pause.
                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Sets the item's saved progress back to 0. For the service's current
                            // track the player also seeks to 0; in either case the rows are
                            // redrawn. Without a bound playback service nothing happens.
                            boolean resume = false;

                            if (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index)) {
                                resume = true;

                                audioService.reset();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    // Saved progress is reset only when the cache service is
                                    // bound.
                                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                }
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                resume = true;
                            }

                            if (resume) {
                                BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Removes the cached copy directly when the cache service is
                                // bound, or through a DELETE intent that starts it.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    return handled;
            }
            // Every known group counts as handled, even when its feature switch stopped the
            // action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the controls, applies the theme and then picks the playlist source. An expandable
     * playlist is loaded from PLAYLIST_FILENAME by Audio83091_PlaylistManager and arrives by
     * broadcast; a fixed one is built from resource arrays on the spot. If the manager is already
     * loading, no new request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub;
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the id given in their own layout.
            stub.setInflatedId(View.NO_ID);
            // A null inflation hides the stub so no empty space is left for the controls.
            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView headingText = ((TextView) musicControls.findViewById(R.id.track_title));
                if (headingText != null) {
                    try {
                        int activeFontColor = ColorParser.parseColor(
                                "#bebebe");
                        headingText.setTextColor(activeFontColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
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

        // Read only once, so a value already set is not read again.
        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, THEME_NAME));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows then build menus through onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean hasPendingTrack = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when an info fetch or the info dialog was under way before recreation; it stops
            // a stored playlist from being taken on age below.
            hasPendingTrack = (pendingTrackItem != null) || showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsInitialSync = false;
        // While the manager is still busy from an earlier request, only the expandable flag on a
        // fresh start and the spinner are set; the result arrives by broadcast.
        if (!Audio83091_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio83091_track_types, R.array.Audio83091_track_files);

            // Expandable playlists come back through PlaylistManagerReceiver, and the refresh
            // action is offered for them.
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // A stored playlist may be up to one day old.
                long maxAge = (!showingTrackInfo && !hasPendingTrack) ? 24 * 60 * 60 * 1000L : 0;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms; 0 is passed instead while the info dialog
                // is open or its fetch pending.
                loadPlaylist(maxAge);
            }
            else {
                // A fixed playlist is built at once from the four resource arrays with the stored
                // modes and shown without any manager request.
                playlist = new PlaylistExpander(this)
                        .setPath(PLAYLIST_ID)
                        .setTracks(this,
                                R.array.Audio83091_track_files,
                                R.array.Audio83091_track_titles,
                                R.array.Audio83091_track_descriptions,
                                R.array.Audio83091_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                // needsInitialSync is false here, so this call only binds the rows and restores
                // the scroll position.
                refreshListAdapter(listView);
            }

        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83091_track_types,
                        R.array.Audio83091_track_files);
                refreshActionNeeded = playlistExpandable;
            }

            // An expansion in flight asks for the spinner, which refreshProgressPending holds
            // until the menu exists.
            if (Audio83091_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.applyTo(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The default display's rotation at creation is recorded.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are row positions, not playlist indexes, so onContextItemSelected adds listOffset
     * again; the group id picks the action. An invalid index gives an empty menu, and a null item
     * gets a generic header and no info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterContextMenuInfo.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    menu.add(6, adapterContextMenuInfo.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Ringtones need telephony.
                if (showRingtoneMenu && hasTelephony())
                    menu.add(1, adapterContextMenuInfo.position, 0,
                            R.string.audio_context_menu_ringtone);
                if (showNotificationMenu)
                    menu.add(2, adapterContextMenuInfo.position, 0,
                            R.string.audio_context_menu_notification_sound);
                if (showAlarmMenu)
                    menu.add(3, adapterContextMenuInfo.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                if (showShareMenu)
                    menu.add(4, adapterContextMenuInfo.position, 0,
                            R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 comes from AboutDialogFactory, 2 shows track info, and 3 is the progress
     * dialog while info loads. Each is created once per id and refilled by onPrepareDialog every
     * time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            // The inflated view is kept in infoDialogView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.track_info_dialog_title)
                                    .setView(infoDialogView)
                                    .setPositiveButton(android.R.string.ok, new Audio83091DismissClickListener(this))
                                    .setOnCancelListener(new Audio83091DismissCancelListener(this))
                                    .create(); 
            break;
        case 3:
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage( getString(R.string.getting_track_info) );
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener( new Audio83091LoadCancelListener(this) );
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Sets the share provider's intent from the current track title, then adds the default items.
     * The refresh item stays only when refreshActionNeeded, and a spinner asked for before the
     * menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    // Share target history is kept in this file, apart from other providers.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshActionNeeded) {
            // Kept so showRefreshProgress and hideRefreshProgress can swap its action view later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // A metadata task still running is cancelled so its callback is not left with a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (progressTicker != null) {
            progressTicker.stop();
        }

        // References to the service and pending item are dropped with the activity.
        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            // Images are cleared so the view releases its drawables before the reference is
            // dropped.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Row position plus listOffset gives the playlist index; negatives are ignored.
        int index = (listOffset + position);
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Unhandled items, including both shuffle items, go to ActivityHelper first and then to the
     * superclass. Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.goto_current_track:
            int currentIndex = -1;
            if (playlist != null && isPlayingThisPlaylist()) {
                // The service plays this same playlist here, so its current index is the one to
                // show.
                currentIndex = audioService.getPlaylist().getCurrentIndex();
            }
            // A service playing this playlist selects its current track's row; without one, the
            // "no current track" toast.
            if (currentIndex != -1) {
                // Example: current index 7 with listOffset 0 selects row 7.
                getListView().setSelection(currentIndex - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The position is saved first, so refreshListAdapter can return to it when the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            // Shuffle items leave handled false, so ActivityHelper and the superclass still see
            // them after the mode change.
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        default:
            break;
        }

        if (!handled) {
            if (!ActivityHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Row position and player state are stored in the activity's preferences;
        // refreshListAdapter reads the row position back.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * Runs each time a managed dialog is shown. For dialog 2 it fills the info view: the title
     * always shows, falling back to the no-title text, and artist, album, year, stream status and
     * description each show heading, rule line and text only when non-empty, all three GONE
     * otherwise. For dialog 3 it starts the fetch for pendingTrackItem: a remote task for live
     * streams, an asset task for bundled assets, an extract task for other uris.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Skipped when the info flag is off or the view was never inflated.
            if (showingTrackInfo && infoDialogView != null) {
                TextView infoText = (TextView) infoDialogView.findViewById(R.id.title_text);
                if (infoText != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        infoText.setText(infoTitle);
                    } else {
                        infoText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = infoDialogView.findViewById(R.id.artist_heading);
                View line = infoDialogView.findViewById(R.id.artist_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.album_heading);
                line = infoDialogView.findViewById(R.id.album_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.year_heading);
                line = infoDialogView.findViewById(R.id.year_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoYear);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.shoutcast_heading);
                line = infoDialogView.findViewById(R.id.shoutcast_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoShoutcast);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.description_heading);
                line = infoDialogView.findViewById(R.id.description_line);
                infoText = (TextView) infoDialogView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(infoDescription);
                        infoText.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView) infoDialogView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted rather than run now, so it executes after this prepare step
                            // has returned.
                            scroller.post(new Audio83091ScrollRunnable(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // pendingTrackItem stays set while the fetch runs, so onSaveInstanceState can
                    // store it.
                    pendingTrackItem = item;
                    Audio83091MetadataLoadCallback liveCallback = new Audio83091MetadataLoadCallback(this, item);
                    RemoteInfoTask liveTask = new RemoteInfoTask(liveCallback);
                    infoTask = liveTask;
                    liveTask.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    Audio83091TrackInfoCallback loadCallback = new Audio83091TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(loadCallback);
                        infoTask = loader;
                        try {
                            String filename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Assets inside a playlist folder are opened as folder/uri: folder "f"
                            // and uri "t.mp3" give "f/t.mp3"; a null or empty folder leaves the
                            // uri alone.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            loader.execute(fd);
                        } catch (IOException e) {
                            // An unopenable asset clears the fetch and posts the fallback runnable
                            // for the item instead of a task result.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio83091TrackInfoFallback(this, item));
                            }
                        }
                    } else {
                        MetadataExtractTask downloadTask = new MetadataExtractTask(loadCallback);
                        infoTask = downloadTask;
                        downloadTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item the error toast runnable is posted instead of a fetch.
                if (uiHandler != null) {
                    uiHandler.post(new Audio83091TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; an unlisted
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int itemId = (shuffleMode == PlayOrder.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem shuffleModeItem = shuffleMenu.findItem(itemId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                int itemId = -1;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatModeItem = repeatMenu.findItem(itemId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: EXPANDED status expands again, SAVED reloads
        // with a one-day limit, and any other status leaves the list as it is.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83091_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before widening to long.
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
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
            ListView listView = getListView();
            // Applied once, after the adapter exists, then cleared so later resumes keep the
            // user's own scroll.
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is under way; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate and onRestoreInstanceState read back: list state, pending info
     * item, the dialog-2 fields and scroll, spinner and refresh flags, the expandable flag and the
     * title text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listview = getListView();
        Parcelable listviewState = listview.onSaveInstanceState();
        listState = listviewState;
        outState.putParcelable("listState", listviewState);

        AudioItem pendingItem = pendingTrackItem;
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live only while the info dialog shows; otherwise no key is
        // written and onCreate falls back to 0.
        if (showingTrackInfo && infoDialogView != null) {
            View scroller = infoDialogView.findViewById(R.id.scrollview);
            if (scroller != null) {
                infoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the three receivers; the requested and bound flags and the
     * null receiver fields stop a second onStart from doing it twice, and onStop undoes each step.
     */
    @Override
    protected void onStart() {

        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
                    AudioService.class);
            // Player type 0 is the same value the play button sends.
            serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audio83091ServiceIntentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            audio83091ServiceIntentFilter
                    .addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audio83091ServiceIntentFilter
                    .addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            audio83091ServiceIntentFilter
                    .addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            audio83091ServiceIntentFilter
                    .addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            audio83091ServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83091$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audio83091ServiceIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio83091$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83091$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // Refreshes the seek bar now; it stays disabled until a service is bound and plays this
        // playlist.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache task,
     * undoes every binding and registration made in onStart, drops view references and hides the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio83091_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds even when only requested, since bindService keeps the connection from the
        // request on; unbinding does not call onServiceDisconnected, so the flags are cleared
        // here.
        if (serviceBound || serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            audioServiceBound = false;
            cacheBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so updateSeekBar and setTrackTitle look the views up again, and updateSeekBar
        // refills the title from the service.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }

    /**
     * Hands the given playlist to the audio service, carrying over the
     * service's current track and player state when the playlists match.
     */
    static void syncPlaylist(Audio83091 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                // When the service already holds the activity's current playlist no index is
                // remapped; otherwise a playlist that is not the same list is not handed over at
                // all.
                if (!current.isIdentical(audio.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service plays uri u at index 3; if new item 3 is not that item
                    // but u sits at index 5, the new playlist's current index becomes 5.
                    int index = current.getCurrentIndex();
                    // When the new playlist does not hold the item the service is playing at the
                    // service's index, the playing item is looked up in the new playlist, first by
                    // item and then by uri; the result is -1 if it is absent.
                    if (index == -1
                            || !AudioItem.isSameItem(newPlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied whenever it held a playlist, remapped or not.
                newPlaylist.setState(audio.audioService.getState());
            }
            // A service that held no playlist just receives the new one.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.reset();
        }
    }

    /** Whether the cache service holds a local copy of the given uri. */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Zeroes the seek bar and time label, looking the seek bar up again if onStop cleared it.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Stops the ticker and forces the time label visible, but only after the label has been looked
     * up; before that nothing happens.
     */
    final void stopProgressTicker() {
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    final void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    final void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE gives
        // false.
        return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Without a prepared service the text is the playlist's current item through getItemTitle;
     * with one it is the service's now-playing text inside listening_to, plus the item's uri when
     * it asks for it. An empty result falls back to listening to the app title.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";

        if (audioService == null || !audioService.isPrepared()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                trackTitle = getItemTitle(currentItem);
            }
        } else {
            trackTitle = audioService.getNowPlayingText();
            if (trackTitle == null
                    || (trackTitle.length() == 0)
                    || trackTitle.equals(getString(R.string.no_track))) {
                trackTitle = "";
            } else {
                trackTitle = getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShowUri()) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += currentItem.getUri();
            }
        }

        String title = trackTitle;
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);

        return intent;
    }

    /**
     * Shows the spinner in the refresh item, or records the wish when the menu is not built yet so
     * onCreateOptionsMenu shows it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String result = null;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            // Any other type throws; the callers here pass only the three RingtoneManager types.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * Asks Audio83091_PlaylistManager to load PLAYLIST_FILENAME. The answer comes back to
     * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylistIntent =
                new Intent("com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.action.LOAD", null, this,
                        Audio83091_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadPlaylistIntent);
    }

    /**
     * Publishes the current playlist to the manager through its static setter, then asks it to
     * save under PLAYLIST_FILENAME; the intent carries no playlist, so the setter must come first.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent =
                new Intent("com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.action.SAVE", null, this,
                        Audio83091_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audio83091_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, OFF when unset; a stored name that is
     * not a RepeatMode makes valueOf throw. The playlist and service fallbacks apply only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences prefs =
                getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                        MODE_PRIVATE);
        RepeatMode mode = null;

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
     * Reads PLAYLIST_MODE the same way, SEQUENTIAL when unset; the same fallback order applies
     * when no preferences object is returned.
     */
    final PlayOrder getShuffleMode() {
        SharedPreferences prefs =
                getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                        MODE_PRIVATE);
        PlayOrder mode = null;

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
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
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
     * Unlisted modes show the repeat-off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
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
     * Applies the order to the activity's playlist and the service's, reshuffling for SHUFFLE,
     * then updates the icon, stores it under PLAYLIST_MODE and toasts when text is given.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist service = (audioService != null ? audioService.getPlaylist() : null);
        if (service != null) {
            service.setPlayOrder(shuffleMode);
            // The service's playlist is reshuffled only when its order differs from the local one
            // just shuffled, or when there is no local playlist, so a list already in the same
            // order is not shuffled twice.
            if (shuffleMode == PlayOrder.SHUFFLE && (playlist != null ? !service.hasSameOrder(playlist) : true)) {
                service.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs =
                getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the mode on the service and the local playlist, updates the icon, stores it under
     * REPEAT_MODE for getRepeatMode and toasts when text is given.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs =
                getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast is reused, so quick mode changes replace the shown text instead of queuing more
     * toasts.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // A service playing another playlist shows the play button here; exactly one of the two
        // buttons is visible after this call.
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index the current track, hands the playlist to the service and starts playback with a
     * play intent carrying the index. The adapter's item at the same index must be non-null, and
     * without a bound service only the current index changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
                startService(playIntent);

                // Cleared so updateSeekBar takes the new now-playing text from the service.
                trackTitleView = null;

                // Binds with the play intent when not bound yet; once bound, updateSeekBar
                // refreshes the progress at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Publishes a playlist built without setTracks to the manager, then asks it to expand the
     * tracks from the four resource arrays and save the result; the spinner shows until
     * PLAYLIST_EXPANDED or an expand error hides it. If the builder gives null, a toast shows and
     * the rows are rebound to the old playlist.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent =
                new Intent("com.draralio.audio.bible.kjv.offline.Audio83091.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Audio83091_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setPath(PLAYLIST_ID)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (expandedPlaylist != null) {
            Audio83091_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            expandPlaylistIntent.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83091_track_files);
            expandPlaylistIntent.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83091_track_titles);
            expandPlaylistIntent.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83091_track_descriptions);
            expandPlaylistIntent.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83091_track_types);
            expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            expandPlaylistIntent.putExtra(
                    "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
        if (loadTask != null) {
            // The previous task is cancelled so only one cache-state pass runs at a time.
            loadTask.cancel(true);
        }
        loadTask = new Audio83091CacheRefreshTask();
        loadTask.audio = this;
        loadTask.execute();
    }

    /**
     * True only with a bound service, a local playlist and isSamePlaylist; most control updates
     * depend on it.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Creates the adapter on the first call or points the existing one at the current playlist,
     * restores the saved scroll position from preferences, then handles a pending initial sync
     * once.
     */
    void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio83091));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Defaults of 0 and 0 put the first row at the top when no position was saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsInitialSync && playlist != null && audioService != null) {
                boolean samePlaylist = (playlist
                        .isSamePlaylist(audioService.getPlaylist()));
                // During the initial sync, a playing service, or one paused on a different
                // playlist, switches to track 0 of this playlist.
                if (audioService.isPlaying() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    /**
     * Records the first visible row and its pixel offset: row 5 scrolled 12 px up gives listIndex
     * 5 and listTop -12, which setSelectionFromTop in refreshListAdapter restores.
     */
    private void saveListPosition() {
        int listIndex;
        int listTop;
        ListView listView = getListView();
        listIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Enables the seek bar only while the service plays this playlist. When prepared it sets max
     * to the duration, sets position and both time labels, refills the title if its view was
     * dropped, and schedules the one-second updater while playing. The listener is installed again
     * on every call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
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
                        // Removing first leaves at most one updater pending, however often this
                        // runs.
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new Audio83091SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the receivers and the saved state
     * still see it.
     */
    final void setTrackTitle(String newText) {
        statusText = newText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newText);
        }
    }

}
