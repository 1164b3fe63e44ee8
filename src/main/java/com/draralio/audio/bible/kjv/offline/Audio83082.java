/*
 * Runs a list screen that shows an audio playlist made from bundled track resource arrays and
 * controls a separately running audio service and cache service. The playlist is either built
 * directly or, when expandable, loaded or expanded by Audio83082_PlaylistManager, whose outcomes
 * arrive through the playlist manager receiver; playback state arrives through the audio service
 * receiver. onStart binds both services and registers the three receivers, and onStop unbinds and
 * unregisters them and drops the cached seekBar and trackTitleView so they are looked up again.
 * Repeat mode and play order are stored in shared preferences and pushed to both the activity's
 * playlist and the service's.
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

public class Audio83082 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Theme id; -1 means not read yet, and onCreate then fills it from ActivityHelper.
     */
    int themeStyle = -1;
    boolean cacheServiceBound;
    /**
     * True when the track arrays allow expansion; the playlist then comes from the manager
     * service, is saved on stop and is reloaded or re-expanded on restart.
     */
    private boolean playlistExpandable;
    /**
     * Set when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is found.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The list's playlist; the service may hold a different one, which isPlayingPlaylist compares
     * against.
     */
    Playlist playlist;
    boolean bound = false;
    /**
     * Marks a bindService call already made, so onStart does not bind twice and onStop unbinds
     * even before the connection has reported.
     */
    private boolean bindRequested = false;
    private boolean cacheBindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView indicator;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle; receivers compare it with the no-track string and it is
     * saved across recreation.
     */
    String statusText;
    boolean autoPlayOnStart = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    private int rotation = -1;
    private Toast toast = null;
    private Parcelable listState;
    /**
     * When true, the next updatePlaylistAdapter call that has both a playlist and a service may
     * start track 0, then clears it.
     */
    boolean playlistSyncPending;
    private static boolean enabled = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private CacheStateUpdateTask infoLoadTask;


    /**
     * Added to list positions to turn them into playlist indexes; goto_current_track subtracts it
     * to get back to a row.
     */
    private int listOffset;

    private Audio83082$AudioServiceReceiver audioServiceReceiver;
    private Audio83082$SetRingtoneReceiver ringtoneReceiver;
    private Audio83082$PlaylistManagerReceiver playlistManagerReceiver;

    private final Handler handler = new Handler();
    PlaylistTask playlistTask;

    AudioService audioService;
    AudioCacheService cacheService;

    private MenuItem refreshItem;

    /**
     * Dialog ids for showDialog; onCreateDialog also serves id 0 as the about dialog.
     */
    final static int INFO_DIALOG = 2;
    final static int INFO_PROGRESS = 3;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog shows looked-up data; saved so the dialog's contents and scroll
     * survive recreation.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's description, saved in onSaveInstanceState and restored
     * after recreation.
     */
    int trackInfoScrollY;


    /**
     * Item whose info is being looked up; onPrepareDialog reads it to pick a lookup task, and it
     * is saved across recreation.
     */
    AudioItem trackInfoItem;

    /**
     * Running info lookup; onDestroy cancels it.
     */
    Cancelable trackInfoTask;


    private ServiceConnection audioConnection = new Audio83082AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio83082CacheServiceConnection(this);


    /**
     * Started while paused and stopped on play, stop or preparing by the audio service receiver.
     */
    RepeatingTimer blinkTimer = new RepeatingTimer(new Audio83082BlinkRunnable(this));

    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new OfflineProgressUpdater(this);


    /**
     * Builds the "listening to" text for an item. With a title, the non-empty artist, album and
     * year follow in parentheses, separated by commas, and a remote item then appends its URI. For
     * example, title "T", artist "A" and year "Y" with no album give "T (A, Y)". Without a title
     * only the URI is used. An empty result, as for a null item, is returned as "" unformatted.
     */
    private String itemTitle(AudioItem item) {
        String s = "";
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    s += " (";
                    if (haveArtist) {
                        s += artist;
                        if (haveAlbum) {
                            s += ", " + album;
                        }
                        if (haveYear) {
                            s += ", " + year;
                        }
                    } else if (haveAlbum) {
                        s += album;
                        if (haveYear) {
                            s += ", " + year;
                        }
                    } else if (haveYear) {
                        s += year;
                    }
                    s += ")";
                }
                // The title is non-empty on this path, so the URI always follows a space, e.g. "T
                // (A, Y) u" for URI "u".
                if (item.shouldShowUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        }
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * Sends one playlist item to SetRingtoneService as ringtone, notification or alarm sound.
     * Checks run in order: external storage mounted, a playlist present, a valid index with an
     * item, not a live stream, and for TYPE_RINGTONE a phone-capable device; each failure shows
     * its own long toast and starts nothing. getRingtoneTypeName throws for any other type, so
     * type must be one of the three RingtoneManager constants used here.
     */
    private void setRingtone(int item, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(item)) {
                    selectedItem = playlist.getItem(item);
                }
                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The service receives the item, the playlist folder and the type; its
                        // result comes back as a broadcast to Audio83082$SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as the
     * maximum age in milliseconds; onCreate passes 0 while track info is being restored and one
     * day otherwise, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.action.LOAD", null, this,
                Audio83082_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83082_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, creating the adapter the first time and afterwards only
     * swapping its playlist, then restores the row and pixel offset that savePlaylistState stored.
     * A null listView makes the call do nothing at all.
     */
    void updatePlaylistAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() != null) {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            } else {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83082));
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // With a sync pending, track 0 starts if the service asks for auto-play, or if it is
            // idle and not on this playlist; the flag is cleared either way, so one pending sync
            // starts at most one track.
            if (playlistSyncPending && playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.shouldAutoPlay() || (audioService.isIdle() && !isPlayingPlaylist)) {
                    playTrack(0);
                }
                playlistSyncPending = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder pm) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (pm) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's, updates the icon, stores
     * it under PLAYLIST_MODE and toasts a non-empty message. getPlayOrder reads that preference
     * back, so it decides the next toggle even when no playlist exists.
     */
    private void setPlayOrder(PlayOrder pm, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(pm);
            if (pm == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(pm);
            if (pm == PlayOrder.SHUFFLE) {
                // With shuffle, the service's playlist is reshuffled only when there is no
                // activity playlist or hasSameOrder reports a different order.
                if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(pm);
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", pm.name());
                // commit writes synchronously, so a getPlayOrder call right after sees the new
                // value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode other than ALL_TRACKS and ONE_TRACK, including OFF, shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case OFF:
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Counterpart of setPlayOrder for repeat mode: sets it on the service and the playlist,
     * updates the icon, stores it under REPEAT_MODE and toasts a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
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
     * One Toast is created lazily and reused, so quick repeated toggles change the shown text
     * instead of queuing a toast each.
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
     * Shows pause and hides play only when play is true and the service is on this playlist; in
     * every other case play shows and pause hides. The buttons are looked up lazily because they
     * come from the controls inflated from the stub.
     */
    void updatePlayPauseButtons(boolean play) {
        boolean isPlayingPlaylist = play && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file the cache
     * service maps it to exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 &&
                new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the playlist to itemIndex, gives the playlist to the service with auto-play off and
     * starts it on that index. The item is read through the list adapter, so the adapter must be
     * set first; with no service nothing plays.
     */
    private void playTrack(int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(itemIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", itemIndex);
                startService(intent);
                // Clearing the view makes the next updateSeekBar set the title from the service's
                // now-playing text.
                trackTitleView = null;
                // Not yet bound, so the same intent also binds; bindRequested keeps onStart from
                // binding again.
                if (!bound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Gives newPlaylist to the service, first copying the service's current track and state into
     * it when the service holds the same playlist. When the service's playlist is neither
     * identical to the activity's nor the same playlist as newPlaylist, it returns without
     * changing anything; with no service or a null newPlaylist it also does nothing.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                if (!audioServicePlaylist.isIdentical(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted first, if newPlaylist holds the service's
                    // current item there. Otherwise that item is searched for, first as an item and
                    // then by URI. A result of -1 leaves newPlaylist's current index as it was.
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.isSameItem(newPlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        // The service's index does not point at its current item, so look that item up.
                        AudioItem audioServiceItem = audioService.getCurrentItem();
                        if (audioServiceItem != null) {
                            trackIndex = newPlaylist.indexOf(audioServiceItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioServiceItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // For example, if the service is at index 5 but newPlaylist's item 5 is
                    // another track, indexOf may find the track at 7, and newPlaylist's current
                    // index becomes 7; -1 keeps it as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The state is copied even when the two playlists are identical and no index was
                // looked up.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    private void setTotalTime(String duration) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(duration);
        }
    }

    /**
     * Name shown in toasts for a RingtoneManager type; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    void setCurrentTime(String duration) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(duration);
        }
    }

    /**
     * statusText is updated even when the view can't be found, so saved state and the receivers
     * still see the latest title.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds a playlist with the stored order and repeat mode but no setTracks call, publishes it
     * as the manager's current playlist and asks the manager service to fill it from the four
     * track resource arrays and save it afterwards, showing refresh progress meanwhile. If the
     * builder returns null, a toast is shown and the list is rebound with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio83082_PlaylistManager.class);
        PlaylistExpander playliss = new PlaylistExpander(this);
        Playlist expandedPlaylist = playliss
                .setPath("Audio83082/playlist_513004_530702_83082")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Audio83082_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83082_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83082_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83082_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83082_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    "Audio83082_playlist.json");
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistAdapter(getListView());
        }
    }



    /**
     * When preferences exist they decide, with OFF as default; valueOf throws if the stored name
     * is no RepeatMode constant. The playlist, service and OFF fallbacks apply only if
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
        return repeatMode;
    }

    /**
     * Same rule as getRepeatMode with the PLAYLIST_MODE key and SEQUENTIAL as default.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                repeatMode = audioService.getPlayOrder();
            } else {
                repeatMode = PlayOrder.SEQUENTIAL;
            }
        }
        return repeatMode;
    }

    /**
     * Stores the first visible row and its top pixel offset for updatePlaylistAdapter, plus the
     * playlist's state name and current index; an empty list gives top 0. Called on pause and
     * before a manual refresh.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
        }
        infoLoadTask = new CacheStateUpdateTask();
        infoLoadTask.activity = this;
        infoLoadTask.execute();
    }

    /**
     * The check the screen and its receivers use to tell whether the service is playing this
     * activity's playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE hides and blocks
     * the ringtone option.
     */
    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }



    /**
     * With a prepared service, the text is "listening to" its now-playing text, unless that is the
     * no-track string, followed by the current item's URI when it should be shown. Otherwise
     * itemTitle of the playlist's current item is used, and an empty result falls back to
     * "listening to" the app title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlaying = itemTitle(item);
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * With the refresh item present, the spinner shows now; otherwise progressVisible defers it
     * until onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Rebinds the seek bar to the service: enabled only for this playlist, max set to the
     * duration, progress and time texts from the position with -1 shown as 0:00, and one
     * progressUpdater post while playing. The seek bar is looked up again on every call because
     * onStop clears the field.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Removing first keeps repeated calls from stacking several pending
                        // updaters.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes this playlist as the manager's current playlist before starting the SAVE request
     * for the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.action.SAVE", null, this,
                Audio83082_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83082_playlist.json");
        Audio83082_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives the playlist to the service and starts it at the playlist's current index, or 0
     * without a playlist; pause and stop only send the service's action. Prev and next go through
     * the service only when it is on this playlist; otherwise they move the playlist's own
     * position and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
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
                    Intent intent = new Intent(
                            audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // The toggle reads the stored order, so it works before any playlist exists.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap moves repeat one step through off, one track, all tracks and back to
                // off.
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
     * Dispatches on the menu group id; the item id is the list position, turned into a playlist
     * index by adding listOffset. onCreateContextMenu adds groups 1 to 4 and 6; each group listed
     * here returns true, and any other falls to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id != -1) {
            int groupId = item.getGroupId();
            id += listOffset;
            switch (groupId) {
                // Group 19 deletes the item's cached file, directly through a bound cache service
                // or otherwise with a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Group 18 rewinds: for the service's current track it resets, turns auto-play off
                // and seeks to 0, and with a cache service the item's stored progress is set to 0;
                // the list is redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(id), 0);
                            }
                            refresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                // Groups 17 and 16 stop or pause only when the chosen row is the service's current
                // track on this playlist.
                case 17:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(id)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 16:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(id)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                // Groups 15 and 14 both play the chosen track.
                case 15:
                    playTrack(id);
                    result = true;
                    break;
                case 14:
                    playTrack(id);
                    result = true;
                    break;
                // Group 13 cancels the item's download; without a bound cache service nothing is
                // sent.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    result = true;
                    break;
                // Groups 12 and 11 download a downloadable item that is not a live stream; 11 asks
                // for auto-play and 12 does not, either through the bound cache service or with a
                // DOWNLOAD intent.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null && selectedItem.isDownloadable() &&
                                !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null && selectedItem.isDownloadable() &&
                                !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        selectedItem.getUri());
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Group 6 stores the item and opens the progress dialog; onPrepareDialog then
                // starts the info lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            trackInfoItem = selectedItem;
                            showDialog(INFO_PROGRESS);
                        }
                    }
                    result = true;
                    break;
                // Group 4 shares itemTitle's text for the item, or "listening to" the app title
                // when that is empty.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(id);
                            if (selectedItem != null) {
                                String nowPlaying = "";
                                String itemTitle = itemTitle(selectedItem);
                                if (itemTitle.length() > 0) {
                                    nowPlaying = itemTitle;
                                } else {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                // Groups 3, 2 and 1 set the alarm sound, notification sound and ringtone, each
                // only when enabled.
                case 3:
                    if (alarmEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
            }
        }
        return (result) ? result : super.onContextItemSelected(item);
    }

    /**
     * Sets up the layout, controls, listeners and action bar, restores track info and status from
     * savedInstanceState, then gets the playlist. If the manager is busy loading or expanding,
     * nothing new is started and only expandability and progress are updated; otherwise an
     * expandable playlist is loaded from its saved file and any other is built from the resource
     * arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub ctrlsContainer = (ViewStub)findViewById(R.id.music_controls);
        if (ctrlsContainer != null) {
            ctrlsContainer.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            ctrlsContainer.setInflatedId(View.NO_ID);
            View ctrlsView = ctrlsContainer.inflate();
            // If inflation yields no view, the stub is hidden.
            if (ctrlsView == null) {
                ctrlsContainer.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)ctrlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // don't change color if unable to parse value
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
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        if (this.themeStyle == -1) {
            this.themeStyle = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item or an open info dialog both count as getting track info, which makes
            // the load below ignore any saved file's age.
            gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is shown at once, before any service reports.
                setTrackTitle(statusText);
            }
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        playlistSyncPending = false;
        if (!Audio83082_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83082_track_types,
                    R.array.Audio83082_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || gettingTrackInfo) ? 0 :
                        86400000); // 1 day
            } else {
                PlaylistExpander playliss = new PlaylistExpander(this);
                playlist = playliss
                        .setPath("Audio83082/playlist_513004_530702_83082")
                        .setTracks(this, R.array.Audio83082_track_files,
                                R.array.Audio83082_track_titles,
                                R.array.Audio83082_track_descriptions,
                                R.array.Audio83082_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updatePlaylistAdapter(listView);
            }
        } else {
            // After recreation the saved expandability is kept; on a first start it is computed
            // here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83082_track_types,
                        R.array.Audio83082_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio83082_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.applyTo(this);
        Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            rotation = disp.getRotation();
        }
    }

    /**
     * Item ids are the raw list position; onContextItemSelected adds listOffset back. Nothing is
     * added for an invalid index, the info entry only when an item exists, and the ringtone entry
     * only on phone-capable devices.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listIndex = acmi.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem selectedItem = playlist.getItem(listIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, acmi.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the info dialog, the cancellable progress dialog shown during a lookup, and the
     * about dialog for id 0; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                // then create the dialog and assign it to the variable
                AlertDialog infoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio83082DismissClickListener(this))
                        .setOnCancelListener(new PlaybackCancelListener(this))
                        .create();
                dialog = infoDialog;
                break;
            case INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new Audio83082CancelLoadingListener(this));
                break;
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created. The refresh item is kept
     * in refreshItem only when needed, and progress deferred by showRefreshProgress is shown now
     * that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info lookup, stops the blink timer and releases the indicator's
     * drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService serviceToDestroy = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        // Cleared so code running after destruction finds no service.
        audioService = null;
        if (indicator != null) {
            indicator.setImageDrawable(null);
            indicator.setBackgroundDrawable(null);
            indicator = null;
        }
    }

    /**
     * Negative playlist indexes after adding listOffset are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int listIndex, long id) {
        int itemIndex = listIndex + listOffset;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(l, v, listIndex, id);
    }

    /**
     * Refresh saves the scroll position first so the expanded list can scroll back. The shuffle
     * items set the order but leave handled false, so ActivityHelper and the superclass still see
     * them; the repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(
                            this.audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                savePlaylistState();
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
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService serviceToUse = audioService;
                    if (isPlayingPlaylist()) {
                        currentIndex = serviceToUse.getPlaylist().getCurrentIndex();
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
        return (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    /**
     * Saves scroll and playback position each time the screen loses focus, and clears the flag set
     * when a configuration is retained.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaylistState();
        retainingConfig = false;
    }

    /**
     * For INFO_DIALOG, fills each field from the stored track info and hides the heading, rule and
     * text of any empty field; the description also restores its saved scroll. For INFO_PROGRESS,
     * starts the lookup that fits the item: a remote task for live streams, an asset task for
     * assets, or metadata extraction otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio83082ScrollToPositionRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == INFO_PROGRESS) {
            AudioItem getting = trackInfoItem;
            if (getting != null) {
                if (getting.getType().isLiveStream()) {
                    trackInfoItem = getting;
                    Audio83082StreamInfoCallback callback =
                            new Audio83082StreamInfoCallback(this,
                                    getting);
                    trackInfoTask = new RemoteInfoTask(
                            callback);
                    ((RemoteInfoTask)trackInfoTask).execute(
                            new String[] { getting.getUri() });
                } else {
                    trackInfoItem = getting;
                    OfflineTrackInfoCallback callback =
                            new OfflineTrackInfoCallback(this,
                                    getting);
                    // An asset that can't be opened clears the task and item and posts the applier
                    // instead of running a task.
                    if (getting.isAsset()) {
                        trackInfoTask =
                                new AssetInfoTask(callback);
                        try {
                            String filePath = getting.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // For example, folder "f" and URI "a.mp3" open the asset "f/a.mp3"; a
                            // null or empty folder uses the URI as is.
                            if (folder != null && !"".equals(folder)) {
                                filePath = folder + "/" + filePath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filePath);
                            ((AssetInfoTask)trackInfoTask).execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new OfflineTrackInfoApplier(this,
                                        getting));
                            }
                        }
                    } else {
                        trackInfoTask = new MetadataExtractTask(
                                callback);
                        ((MetadataExtractTask)trackInfoTask).execute(new String[] { getting.getUri() });
                    }
                }
            } else if (handler != null) {
                handler.post(new OfflineTrackInfoErrorReporter(this));
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored play order and repeat mode; anything but
     * SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                MenuItem checkableItem = shuffleModeMenu.findItem(
                        getPlayOrder() == PlayOrder.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (checkableItem != null) {
                    checkableItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatModeItemId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatModeItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatModeItemId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkableItem = repeatModeMenu.findItem(repeatModeItemId);
                if (checkableItem != null) {
                    checkableItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, resumes from the manager's status: EXPANDED expands again, SAVED
     * reloads the saved file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83082_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000); // 1 day
            }
        }
    }

    /**
     * The list's scroll state is kept here and applied once in onResume, then cleared.
     */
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, track info fields and flags under the keys onCreate reads; the info
     * dialog's scroll is read from its view only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent and the cache service, registers the three
     * receivers, then updates the seek bar. The bind flags and null receiver fields make each of
     * these happen once per onStart/onStop cycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActivityHelper.updateActionBar(actionBar, themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindRequested) {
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
            audioServiceReceiver = new Audio83082$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83082$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83082$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache-state task, unbinds whatever was bound or requested and unregisters the receivers. The
     * cached views are dropped so later calls look them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audio83082_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        if (bound || bindRequested) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }
        if (cacheServiceBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService serviceToReset = audioService;
    }

}
