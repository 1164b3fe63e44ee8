/*
 * Activity that lists the tracks of a playlist and controls their playback through AudioService,
 * with downloads and deletions going through AudioCacheService. The playlist is either built at
 * once from resource arrays or loaded and expanded in the background by
 * Audio83097_PlaylistManager, whose results come back as broadcasts to PlaylistManagerReceiver,
 * while playback changes come back to AudioServiceReceiver. Buttons, list clicks and menus either
 * send intents to the service or change the local playlist when the service is busy with another
 * one. Shuffle and repeat choices are stored in one shared preferences file and applied to both
 * the local and the service playlist. onStart binds both services and registers the receivers, and
 * onStop saves the playlist, unbinds, unregisters and drops cached views.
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
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Audio83097 extends SherlockListActivity
        implements View.OnClickListener {

    private static final int DIALOG_ABOUT = 0;
    /**
     * Dialog ids switched on by onCreateDialog and onPrepareDialog; GETTING_TRACK_INFO shows an
     * indeterminate progress dialog while a task fetches data, and TRACK_INFO shows the fetched
     * fields.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Decides in onCreate whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper sThemeHelper;
    private static boolean sFirstRun;

    static {
        sThemeHelper = new HomeAsUpHelper();
        sFirstRun = true;
    }

    /**
     * The callback gets this activity; the timer runs only while the service is paused on this
     * playlist and is stopped on other states and in onDestroy.
     */
    RepeatingTimer progressTimer = new RepeatingTimer(new ProgressTimerCallback(this));
    /**
     * Offset between list rows and playlist entries: playlist index = list position + listOffset,
     * used by list clicks and context menus, and subtracted again by goto_current_track.
     */
    private int listOffset;
    private boolean configurationChanging;
    /**
     * List scroll state from the saved bundle, held until onResume applies it once and clears it.
     */
    private Parcelable listState;
    Playlist playlist;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True when the track resources need expanding, which selects background loading over a direct
     * build; it survives rotation through the bundle and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;

    /**
     * While true, the next bindPlaylistAdapter with both a playlist and a service may start track
     * 0 and then clears the flag; onCreate resets it to false.
     */
    boolean needsPlaylistSync;

    private TextView trackTitleView;
    /**
     * The last text given to setTrackTitle, kept even when the view is absent so receivers can
     * compare it with the "no track" string and the bundle can restore it.
     */
    String statusText;

    /**
     * Restored from the bundle; onPrepareDialog fills the info dialog only while it is true, and
     * it also forces a fresh playlist load in onCreate.
     */
    boolean showingTrackInfo;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    /**
     * Scroll position of the info dialog's scroll view, captured in onSaveInstanceState only while
     * the dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * The refresh menu item, or null before the menu exists or when needRefreshAction removed it;
     * showRefreshProgress then defers through progressVisible.
     */
    private MenuItem refreshItem;

    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId.
     */
    int themeId = -1;
    /**
     * Reloaded from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null until a connection supplies the service and again after onDestroy, so callers check it
     * before use.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, before the connection reports back, so onStart and
     * playTrack never bind twice; onStop unbinds when either this or serviceBound is set.
     */
    private boolean serviceBindRequested = false;
    /**
     * True means the refresh spinner was requested while refreshItem was null; onCreateOptionsMenu
     * applies it once the item exists, and the bundle carries it across rotation.
     */
    private boolean progressVisible;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists only.
     */
    private boolean needRefreshAction;
    AudioCacheService audioCacheService;

    private int screenRotationValue = -1;

    private ImageView frostingView;
    /**
     * Feature switches that gate the matching context menu entries and their handlers;
     * shareMenuEnabled gates the options menu share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private Audio83097$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Track whose info is being fetched; it is saved in the bundle, so after rotation the fetch
     * starts again from onPrepareDialog.
     */
    AudioItem pendingTrack;
    /**
     * The running info task, cancelled and cleared in onDestroy and cleared when an asset cannot
     * be opened.
     */
    TaskHandle pendingTrackTask;

    private View trackInfoView;
    private Audio83097$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio83097$AudioServiceReceiver audioServiceReceiver;
    /**
     * Task started by refreshViews; a new call cancels the previous one, and onStop cancels it.
     */
    private PlaylistLoadTask pendingLoadTask;
    PlaylistLoadTask expandTask;
    /**
     * Fields shown by the track info dialog, each hidden when null or empty and all saved in the
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * One Toast is reused with setText, so a quick run of mode messages updates the visible toast
     * rather than queuing new ones.
     */
    private Toast toast = null;

    /**
     * Together with cacheBindRequested it decides whether onStart binds the cache service and
     * whether onStop unbinds it.
     */
    boolean hasPendingStart = false;
    private boolean cacheBindRequested = false;

    /**
     * Used by onPrepareDialog to post error and no-track handling after the dialog preparation
     * returns.
     */
    private final Handler handler = new Handler();
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);

    /**
     * Posted to the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable  progressUpdater = new SeekBarUpdater(this);

    boolean autoPlayPending;

    /**
     * Builds the share and description text. Title, then album, artist and description in
     * parentheses, then the URI when shouldShowUri() is true. A non-empty result is wrapped in
     * R.string.listening_to. Example: title "Psalm 23", album "A", no artist, description "D"
     * gives "Psalm 23 (A, D)". An empty name, as for a null track, gives "" so the caller falls
     * back to the app title.
     */
    private String describeTrack(AudioItem track) {
        String trackName = "";
        if (track != null) {
            trackName = track.getTitle();
            if (trackName != null && trackName.length() > 0) {
                String albumName = track.getAlbum();
                boolean hasAlbum = (albumName == null) ? false : albumName.length() > 0;
                String artistName = track.getArtist();
                boolean hasArtist = (artistName == null) ? false : artistName.length() > 0;
                String description = track.getDescription();
                boolean hasDescription = (description == null) ? false : description.length() > 0;
                if (hasAlbum || hasArtist || hasDescription) {
                    trackName += " (";
                    if (hasAlbum) {
                        trackName += albumName;
                        if (hasArtist) {
                            trackName += ", " + artistName;
                        }
                        if (hasDescription) {
                            trackName += ", " + description;
                        }
                    } else if (hasArtist) {
                        trackName += artistName;
                        if (hasDescription) {
                            trackName += ", " + description;
                        }
                    } else if (hasDescription) {
                        trackName += description;
                    }
                    trackName += ")";
                }
                // The URI is appended after a space, e.g. "Psalm 23 (A, D) " followed by the URI,
                // before the listening_to wrapping.
                if (track.shouldShowUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += track.getUri();
                }
            } else {
                // Without a title only the raw URI is used and the album, artist and description
                // are skipped; with neither, the result becomes "" and the method returns "".
                String uriString = track.getUri();
                if (uriString != null && uriString.length() > 0) {
                    trackName = track.getUri();
                } else {
                    trackName = "";
                }
            }
        }

        return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index holds an
     * item, the item is not a live stream, and the device has telephony when a ringtone is wanted;
     * each failure shows its own long toast. On success SetRingtoneService gets the item, the
     * playlist folder and the type, and its results come back as broadcasts to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem track = null;
            if (playlist != null) {
                // An invalid index leaves track null, which leads to the "could not get selected
                // item" toast below.
                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                }

                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasTelephony = hasTelephony();

                        // Notification and alarm sounds are allowed without telephony;
                        // hasTelephony also answers true when no TelephonyManager is available.
                        if (hasTelephony || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", track);
                            serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants, which are the only ones the context menu passes.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, with maxAge in milliseconds passed as
     * MAX_AGE_MILLISECS; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.LOAD", null, this, Audio83097_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83097_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only gives the existing adapter the
     * current playlist, then restores the scroll position that savePosition stored and, once per
     * needsPlaylistSync, may start playback. A null list view skips all of it, including the sync.
     */
    void bindPlaylistAdapter(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            // The existing adapter is reused so the list keeps its rows and state when a loaded or
            // expanded playlist replaces the old one.
            if (listAdapter == null) {
                PlaylistAdapter pa = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83097);
                setListAdapter(pa);
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) listAdapter;
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                // Both default to 0, so with nothing saved the list opens at the top row.
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean hasTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 when the service asks for auto-play, or when it is idle and not
                // on this playlist; for example an idle service holding another playlist gives
                // hasTrack false, so playTrack(0) runs.
                if (audioService.shouldAutoPlay() || (audioService.isIdle() && !hasTrack)) {
                    playTrack(0);
                }
                // Cleared only after both playlist and service exist, so a sync requested before
                // binding waits for a later call.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE, including an unknown one, shows the "off" icon; a missing
     * indicator view is skipped.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist, reshuffling it for SHUFFLE, then to the service's
     * playlist, then updates the icon, stores the choice and shows the optional message.
     */
    private void setShuffleMode(PlayOrder mode, String alertMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service playlist is shuffled only when its order does not already equal the
                // just-shuffled local order, so the list on screen and the played order do not
                // drift apart through a second shuffle.
                boolean alreadyShuffled = (playlist != null) ? servicePlaylist.hasSameOrder(playlist) : false;
                if (!alreadyShuffled) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Same preferences file and key that getShuffleMode reads, so the onClick toggle and the
        // menu check in onPrepareOptionsMenu see the new value.
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (alertMessage != null && alertMessage.length() > 0) {
            showMessage(alertMessage);
        }
    }

    /**
     * Maps each repeat mode to its icon, with anything unknown showing "off"; a missing indicator
     * view is skipped.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicatorView != null) {
            switch (mode) {
                case OFF:
                    repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service takes the repeat mode through its own setter rather than through
     * its playlist; the local playlist, icon, stored REPEAT_MODE and optional message follow.
     */
    private void setRepeatMode(RepeatMode mode, String alertMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (alertMessage != null && alertMessage.length() > 0) {
            showMessage(alertMessage);
        }
    }

    /**
     * Null or empty messages are dropped; the toast is created on first use with empty text and
     * then reused.
     */
    private void showMessage(String message) {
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
     * Exactly one of play and pause is visible: pause only when the service reports playing and
     * holds this playlist. For example, a service playing another playlist gives isPlaying true
     * but showing false, so the play button stays visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showing = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file the cache
     * service maps the URI to exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes index current in the local playlist, gives the playlist to the service, resets it,
     * turns auto-play off and sends the play action with TRACK_INDEX; an unbound service is bound
     * with the same intent, otherwise the seek bar refreshes at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the list adapter, which must already be set; a null item or an
        // unbound service skips playback, though the local current index has already moved.
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar refetch it and load the service's
            // now-playing text.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands pl to the service while keeping the track the service is on current in pl. A service
     * with no playlist, or one identical to the playlist field, gets pl directly with the
     * service's state copied in. A service holding a copy of pl gets its current index carried
     * over. A service on an unrelated playlist is left alone by returning early.
     */
    void attachPlaylist(Playlist pl) {
        if (audioService != null) {
                if (pl != null) {
                int currentIndex = -1;

                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null) {

                    // isIdentical compares against the playlist field, not pl;
                    // PlaylistManagerReceiver assigns the field before calling, so there both
                    // refer to the same playlist.
                    boolean isSamePlaylist = servicePlaylist.isIdentical(playlist);
                    if (!isSamePlaylist) {
                        boolean isClone = servicePlaylist.isSamePlaylist(pl);
                        if (isClone) {
                            // The service's index is kept only if the service's current item
                            // really sits at that index in pl.
                            currentIndex = servicePlaylist.getCurrentIndex();
                            // The service's index is trusted only when pl has the service's
                            // current item there; for example, if the service is on index 4 and
                            // pl's item 4 is that track, 4 is kept.
                            boolean userSelected = false;
                            if (currentIndex != -1) {
                                boolean playerHasTrack = AudioItem.isSameItem(pl.getItem(currentIndex),
                                        audioService.getCurrentItem());
                                if (playerHasTrack) {
                                    userSelected = true;
                                }
                            }
                            if (!userSelected) {
                                AudioItem currentTrack = audioService.getCurrentItem();
                                if (currentTrack != null) {
                                    // When the index does not match, the current item is searched
                                    // in pl, first as an item and then by URI; for example, a
                                    // track that moved from 4 to 7 after reordering resolves to 7,
                                    // and no match leaves -1, which is not applied.
                                    currentIndex = pl.indexOf(currentTrack);
                                    if (currentIndex == -1) {
                                        currentIndex = pl.indexOfUri(currentTrack.getUri());
                                    }
                                } else {
                                    currentIndex = -1;
                                }
                            }

                            if (pl.isValidIndex(currentIndex)) {
                                pl.setCurrentIndex(currentIndex);
                            }
                        } else {
                            return;
                        }
                    }

                    // Copies the service's playback state into pl so the list draws the same state
                    // the service is in.
                    pl.setState(audioService.getState());
                }

                // The service is reset after every playlist change here.
                audioService.setPlaylist(pl);
                audioService.reset();
            }
        }
    }

    /**
     * The view is found on first use and cached; a layout without it makes the call a no-op.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Looked up lazily and cached until onStop or playTrack clears the related views.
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
     * statusText is set before the view lookup, so the title is remembered for the receivers and
     * the bundle even when the view is absent.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with path, source, modes and owner but no tracks, makes it the manager's
     * current playlist and asks the manager to expand it from the four resource arrays and save
     * the result to the JSON file. The spinner shown here ends on PLAYLIST_EXPANDED or
     * ERROR_EXPANDING. When build returns null, a toast appears and the list is bound to the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audio83097_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist =  expander.setPath("Audio83097/playlist_513004_530702_83097")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            // Set before the EXPAND intent is started, so it is already current when the service
            // handles that intent.
            Audio83097_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83097_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83097_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83097_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83097_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83097_playlist.json");
            // Asks the manager to save after expanding, which is why the EXPANDED branch of the
            // receiver does not save again.
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
        }
    }

    /**
     * Reads the stored REPEAT_MODE, with OFF when no value is stored; valueOf throws on an unknown
     * stored name. The playlist and service fallbacks apply only when no preferences object is
     * returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (mode == null) {
            mode = (playlist != null) ? playlist.getRepeatMode() :
                ((audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF);
        }
        return mode;
    }

    /**
     * Reads the stored PLAYLIST_MODE, with SEQUENTIAL when no value is stored; an unknown stored
     * name makes valueOf throw, and the fallbacks apply only without a preferences object.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            mode = (playlist != null) ? playlist.getPlayOrder() :
                    ((audioService != null) ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in the activity's own preferences, which
     * bindPlaylistAdapter reads back with setSelectionFromTop, together with the playlist's state
     * name and current index. An empty list gives an offset of 0.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstListItem = getListView().getChildAt(0);
        int listTop = (firstListItem == null) ? 0 : firstListItem.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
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

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
        if (pendingLoadTask != null) {
            // The previous task is cancelled before a new one starts, so only one task is held in
            // this field at a time.
            pendingLoadTask.cancel(true);
        }
        pendingLoadTask = new PlaylistLoadTask();
        pendingLoadTask.activity = this;
        pendingLoadTask.execute();
    }

    /**
     * Needs the service and the playlist both present and the service's playlist to count as the
     * same playlist; most playback actions use this as their guard.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
        // absent.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text comes from the service when it has a prepared track, from the local current
     * track otherwise, and falls back to "listening to" plus the app title; for example, with no
     * service and a playlist whose current index is -1, the text names the app.
     */
    private Intent createShareIntent() {
        String shareInfo = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            // The service's text is used only when it is non-empty and not the "no track" string,
            // with the URI added for tracks that show it.
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                shareInfo = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (track.shouldShowUri()) {
                    if (shareInfo.length() > 0) {
                        shareInfo += " ";
                    }
                    shareInfo += track.getUri();
                }
            }
        } else if (playlist != null) {
            int currentTrackIndex = playlist.getCurrentIndex();
            if (currentTrackIndex != -1) {
                AudioItem track = playlist.getCurrentItem();
                shareInfo = describeTrack(track);
            }
        }
        if (shareInfo.length() == 0) {
            shareInfo = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        return shareIntent;
    }

    /**
     * With the item present the spinner replaces its action view and the pending flag is cleared;
     * without it the request is remembered in progressVisible for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Clears the pending flag as well, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * The seek bar is looked up on every call because onStop clears it. It is enabled only while
     * this playlist is playing; with a prepared track it gets the duration as max, the current
     * position and both time texts, and while playing it schedules one progress update a second
     * later.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // Max is set before progress, since a SeekBar clamps progress to its current
                    // max.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) { setTrackTitle(audioService.getNowPlayingText()); }

                    int currentPosition = audioService.getPosition();
                    // A position of -1 is shown as 0 and "0:00"; a duration of -1 likewise gives a
                    // total of "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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

                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        // Removing before posting keeps at most one pending update, however often
                        // this method runs.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new change listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is made current in the manager before SAVE is started, so the save writes this
     * activity's playlist to the JSON file; the PLAYLIST_SAVED answer needs no handling in the
     * receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.SAVE", null, this, Audio83097_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83097_playlist.json");
        Audio83097_PlaylistManager.setCurrentPlaylist(playlist);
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

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Button clicks: play, pause and stop need a bound service and do nothing otherwise;
        // previous and next move the service when it plays this playlist and otherwise only move
        // the local selection.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands the service this playlist first and resets it, then plays
                    // the current index, or index 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    // Without this playlist in the service only the highlighted track changes, and
                    // the list is redrawn; nothing starts playing.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders, with a toast for the new state.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a
                // message for each.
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

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list position that onCreateContextMenu used, and the group id
        // selects the action; listOffset turns the position into a playlist index.
        boolean handled = false;
        int index = item.getItemId();
        // An id of -1 carries no position and goes straight to the superclass.
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1: /* Set ringtone */
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: /* Set notification sound */
                    if (notificationSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: /* Set alarm sound */
                    if (alarmSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // The share text comes from describeTrack, falling back to the app title when
                // empty, and an activity is started only when an intent was built.
                case 4: { /* Share track */
                        if (shareEnabled) {
                            Intent intent = null;

                            if (playlist != null) {
                                AudioItem trackInfo = playlist.getItem(index);
                                if (trackInfo != null) {
                                    String shareInfo = describeTrack(trackInfo);
                                    if (shareInfo.length() == 0) {
                                        shareInfo = getString(R.string.listening_to,
                                                ActivityHelper.getAppTitle(this, themeId));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            shareInfo);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case 6: { /* Track info */
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                track.getType().isLiveStream();

                                // onPrepareDialog reads pendingTrack to start the fetch, so it
                                // must be set before showDialog.
                                pendingTrack = track;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                    break;
                // Downloads only downloadable tracks that are not live streams: directly through
                // the bound cache service, or otherwise with a DOWNLOAD intent whose AUTOPLAY is
                // true.
                case 11: { /* Download and play */
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null && track.isDownloadable()) {
                                if (!track.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track.getUri());
                                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same checks as the previous case, but with AUTOPLAY false.
                case 12: { /* Download */
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null && track.isDownloadable()) {
                                if (!track.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track.getUri());
                                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13: { /* Cancel Download */
                        // Cancelling needs the bound cache service; without it the item does
                        // nothing.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                audioCacheService.cancelDownload(track.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the chosen track.
                case 14: /* Play */
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16: { /* Pause */
                        // Pause and stop act only on this playlist's current track while the
                        // service holds it; for any other row the item is ignored.
                        if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 17: { /* Stop */
                        if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 18: { /* Start Over This Track */
                        if (audioService != null && playlist != null) {
                            boolean refresh = false;
                            // For the track now playing, the service seeks to 0 and the cached
                            // progress is reset; for another track only the cached progress is
                            // reset, which needs the cache service. The list is redrawn only when
                            // something changed.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                }
                                refresh = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                refresh = true;
                            }
                            if (refresh) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19: { /* Delete */
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                // Deletion goes through the bound cache service when present,
                                // otherwise through a DELETE intent to it.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteItem(track.getUri());
                                } else {
                                    Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track.getUri());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result directly.
                    return super.onContextItemSelected(item);
            }

            // Every known group counts as handled, even when a switch such as ringtoneEnabled
            // stopped its action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the layout and controls exist before listeners are set, the bundle
        // is read before the playlist source is chosen, and the rotation is read last.
        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps the ids of its own views, which the later
            // findViewById calls look up.
            musicControls.setInflatedId(View.NO_ID);
            View inflatedView = musicControls.inflate();
            if (inflatedView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color cannot be parsed the title keeps its default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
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

        View shuffleBoxView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBoxView != null) {
            shuffleBoxView.setOnClickListener(this);
        }

        View repeatBoxView = findViewById(R.id.indicator_repeat_box);
        if (repeatBoxView != null) {
            repeatBoxView.setOnClickListener(this);
        }

        // Resolved only while still -1, so the theme is looked up once per instance.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View backgroundFrosting =
                findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;
        // A saved pendingTrack marks info as wanted, which later makes loadPlaylist ask for a
        // playlist no older than 0 ms.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
            {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-applies the saved title so it survives rotation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;

        // While the manager is neither loading nor expanding, the playlist source is decided here.
        // An expandable list is loaded asynchronously from the saved file. A fixed list is built
        // synchronously from the resource arrays and bound at once.
        boolean managerBusy = Audio83097_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerBusy) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83097_track_types, R.array.Audio83097_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 when track info is showing or pending, otherwise
                // DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
                loadPlaylist((showingTrackInfo || showTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Audio83097/playlist_513004_530702_83097")
                    .setTracks(this, R.array.Audio83097_track_files, R.array.Audio83097_track_titles,
                            R.array.Audio83097_track_descriptions, R.array.Audio83097_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                // A fixed playlist is complete at once, so it is bound immediately instead of
                // waiting for a broadcast.
                bindPlaylistAdapter(listView);
            }
        } else {
            // While the manager is busy only a fresh start recomputes expandability; after
            // rotation the values from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83097_track_types, R.array.Audio83097_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already running shows the spinner again, deferred until the menu exists
            // if needed.
            if (Audio83097_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.applyTo(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            // The rotation is recorded only when a default display is returned.
            screenRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items get the list position as their id, not the playlist index, because
        // onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;

        if (playlist != null) {
            // Entries appear only for a valid index; the track info entry also needs a non-null
            // item, and the ringtone entry also needs telephony.
            if (playlist.isValidIndex(index)) {
                AudioItem trackInfo = playlist.getItem(index);
                if (trackInfo != null) {
                    menu.setHeaderTitle(trackInfo.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the three dialogs this activity owns and leaves other ids to the superclass.
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets an intent built when the menu is created; the refresh item stays
        // only when needRefreshAction is set.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is applied now, which also clears
            // progressVisible.
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels any track info task, drops the pending track, stops the progress timer, drops
        // the service reference and clears the frosting view's drawables.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (pendingTrackTask != null) {
            pendingTrackTask.cancel(true);
            pendingTrackTask = null;
        }
        pendingTrack = null;
        if (progressTimer != null) {
            progressTimer.stop();
        }
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            //noinspection deprecation
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position,
            long id) {
        // The list position plus listOffset gives the playlist index, and negative results are
        // ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, v, position, id);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; all others, and the shuffle items, which leave applied
        // false, also go to ActivityHelper and then to the superclass.
        boolean applied = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                applied = true;
                break;

            case R.id.refresh:
                // The position is saved first so bindPlaylistAdapter can return to the same row
                // once the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                applied = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                applied = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; otherwise they go on
                // to ActivityHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    applied = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    applied = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    applied = true;
                }
                break;

            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService service = audioService;
                    if (isPlayingPlaylist()) {
                        currentIndex = service.getPlaylist().getCurrentIndex();
                    }
                }
                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    // Turns the playlist index back into a list position by subtracting
                    // listOffset.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                applied = true;
                break;
        }
        if (applied) {
            return true;
        } else {
            return ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Saving on every pause keeps the row restored by bindPlaylistAdapter current.
        LifecycleHelper.onPause(this);
        super.onPause();

        savePosition();
        configurationChanging = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while the info dialog is marked showing and its view exists;
            // each empty field hides its heading, line and text together.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                        trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                        trackInfoView.findViewById(R.id.year_line);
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

                View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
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

                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll view is acted on after the text set above has
                            // been applied.
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch task depends on the track kind: live streams use RemoteInfoTask with the
            // URI, asset tracks AssetInfoTask with an asset file descriptor, and the rest
            // MetadataExtractTask with the URI.
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    pendingTrack = track;
                    TrackDataCallback callback = new TrackDataCallback(this, track);
                    pendingTrackTask = new RemoteInfoTask(callback);
                    ((RemoteInfoTask)pendingTrackTask).execute(track.getUri());
                } else {
                    pendingTrack = track;
                    MetadataCallback callback = new MetadataCallback(this, track);
                    if (track.isAsset()) {
                        pendingTrackTask = new AssetInfoTask(callback);
                        try {
                            String filename = track.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // An asset inside a folder is opened by its joined path; for example,
                            // folder "f" and URI "t.mp3" give "f/t.mp3", and a null or empty
                            // folder leaves the URI alone.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            ((AssetInfoTask)pendingTrackTask).execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            // When the asset cannot be opened the task and track are cleared and
                            // the error runnable is posted, so it runs after onPrepareDialog
                            // returns.
                            e.printStackTrace();
                            pendingTrackTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new PostTrackErrorRunnable(this, track));
                            }
                        }
                    } else {
                        pendingTrackTask = new MetadataExtractTask(callback);
                        ((MetadataExtractTask)pendingTrackTask).execute(track.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending track the no-track runnable is posted instead of starting a
                // task.
                handler.post(new PostNoTrackRunnable(this));
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored order and repeat mode, with any unknown
        // repeat mode checking "off".
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder currentMode = getShuffleMode();

                int id = (currentMode == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();

                int id;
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
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload: an EXPANDED manager status expands again, SAVED loads
        // a file up to a day old, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio83097_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Held until onResume, when the list view exists and can apply it.
        listState = state.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume without a new bundle does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change, which onPause clears again.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The bundle keys must match the ones read in onCreate and onRestoreInstanceState. The
        // dialog scroll offset is refreshed only while the info dialog is showing, otherwise the
        // last value is stored.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActivityHelper.updateActionBar(actionBar, themeId);

        // Reloaded on each start, so a preference changed while the activity was stopped takes
        // effect.
        playerType = PodcastPreferences.getPlayerType(this);

        // The START intent binds the audio service; the same flags as playTrack keep a bind
        // already pending from being issued twice.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent bindIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null,
                    this, AudioService.class);
            bindIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service binds only when neither flag is set; onStop resets both after
        // unbinding.
        if (!hasPendingStart && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // sets the field back to null, so each start registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83097$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83097$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83097$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar, times and buttons up to date with the service each time the
        // activity starts.
        updateSeekBar();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding, which
        // would save it anyway.
        if (playlistExpandable && !Audio83097_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask  = null;
        }

        // A bind that was only requested is unbound too, because bindService registers the
        // connection before it connects.
        if (serviceBound || serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (hasPendingStart || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            hasPendingStart = false;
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

        // Cleared so setTrackTitle and updateSeekBar find the views again after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
