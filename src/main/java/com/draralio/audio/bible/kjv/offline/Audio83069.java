/*
 * Screen that lists one audio playlist and controls its playback through a bound AudioService,
 * with a bound AudioCacheService for downloads, cached files and stored progress. An expandable
 * playlist comes from Audio83069_PlaylistManager, which either loads it from a saved JSON file or
 * expands it from resource arrays, and its broadcasts reach the receiver classes registered here.
 * A playlist that is not expandable is built directly in onCreate. onStart binds both services and
 * registers the receivers; onStop unbinds, unregisters and saves the playlist. Play order and
 * repeat mode are stored in shared preferences and pushed into both the activity's playlist and
 * the service.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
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

public class Audio83069
        extends SherlockListActivity
        implements
                View.OnClickListener {

    /**
     * Keys under which setPlaylistMode and setRepeatMode store the enum names in the
     * "AudioActivity" preferences file; getPlaylistMode and getRepeatMode read them back.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Value of the PLAYER_TYPE extra sent with the play and start intents.
     */
    private static final int PLAYER_TYPE_AUDIO = 0;

    private static boolean autoStartEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "classic" style.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    private Audio83069$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Latest cache-refresh task. refreshViews cancels it before starting a new one and onStop
     * cancels and drops it, so only one is held at a time.
     */
    private PlayerCacheRefreshTask pendingCacheTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Scroll offset of the track-info dialog, kept across recreation through the instance-state
     * bundle.
     */
    int trackInfoScrollY;
    /**
     * Values shown by the track-info dialog. Each optional value that is null or empty hides its
     * heading, line and text views. A missing title shows track_has_no_title instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before showDialog(3) and cleared when the lookup
     * fails. When saved, it tells onCreate that a fetch was interrupted.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info lookup, cancelled and dropped in onDestroy.
     */
    Cancelable trackInfoTask;
    /**
     * Result of Playlist.isExpandable over the track arrays. It decides how onCreate gets the
     * playlist, whether onRestart reloads it and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList may start track 0 and then clears the flag.
     */
    boolean playlistSyncPending;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configurationChanging;
    /**
     * List scroll state: captured in onSaveInstanceState, stashed by onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable savedListState;

    /**
     * Refresh action item. It is null until the options menu is built and whenever
     * needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a showProgress call made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner later.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set for an expandable playlist.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Added to list positions to get playlist indexes and subtracted when selecting a row. At 0,
     * row and index are the same.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistTask playlistLoadTask;
    /**
     * Cached seek bar: updatePlaybackUi replaces it on each call and onStop clears it.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private ImageView frostingView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 until onCreate reads the theme from ActivityHelper.
     */
    int themeId = -1;

    /**
     * Last text passed to setTrackTitle. It is saved in instance state, and the service receiver
     * compares it with no_track.
     */
    String statusText;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType streamSource = PlayerType.STREAM;

    /**
     * Single Toast reused by showToast, created on first use.
     */
    private Toast statusToast = null;

    /**
     * Bound player service, reached through playerConnection and set to null in onDestroy. Most
     * callers check it for null first.
     */
    AudioService audioService;
    private Audio83069$AudioServiceReceiver audioServiceReceiver;

    /**
     * The cache service is bound when audioCacheBound is true; cacheBindRequested means a bind was
     * issued. onStop unbinds if either is set and then clears both.
     */
    boolean audioCacheBound;
    private boolean cacheBindRequested = false;
    AudioCacheService audioCacheService;
    private Audio83069$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * serviceConnected and serviceBinding follow the player binding the same way. playTrack and
     * onStart set serviceBinding so a second bind is not issued while one is pending.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Feature switches for context-menu entries and the share item; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean pendingAction = false;

    /**
     * Created with the activity, so the track-info runnables it posts run on the thread that
     * created the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotationValue = -1;

    private ServiceConnection playerConnection = new Audio83069PlaybackConnection(this);

    private ServiceConnection audioConnection = new Audio83069CacheConnection(this);

    /**
     * Paused playback starts this timer; the other playback states, and onDestroy, stop it.
     */
    RepeatingTimer progressTimer = new RepeatingTimer(new Audio83069BlinkRunnable(this));

    /**
     * updatePlaybackUi schedules this on the seek bar one second ahead while the service is
     * playing.
     */
    Runnable seekUpdater = new Audio83069ProgressUpdater(this);

    /**
     * Builds "Title (d1, d2, d3)" plus the URI when the item shows it, wrapped in the listening_to
     * string. Example: title "Genesis 1" with details "KJV", "" and "Ch. 1" gives "Genesis 1 (KJV,
     * Ch. 1)". An empty label, as for a null item, gives "" so the caller falls back to the app
     * title.
     */
    private String buildTrackLabel(AudioItem item) {
        // A null item leaves the label empty.
        String trackLabel = "";

        if (item != null) {
            trackLabel = item.getTitle();

            // A titled item gets the details in parentheses. Example: artist "Reader" with empty
            // album and year gives "Title (Reader)". The first present detail opens the list and
            // each later one is joined with ", ".
            if (trackLabel != null && trackLabel.length() > 0) {
                final String extraDesc1 = item.getArtist();
                final String extraDesc2 = item.getAlbum();
                final String extraDesc3 = item.getYear();
                final boolean hasDesc1 = extraDesc1 != null && extraDesc1.length() > 0;
                final boolean hasDesc2 = extraDesc2 != null && extraDesc2.length() > 0;
                final boolean hasDesc3 = extraDesc3 != null && extraDesc3.length() > 0;

                if (hasDesc1 || hasDesc2 || hasDesc3) {
                    trackLabel += " (";
                    if (hasDesc1) {
                        trackLabel += extraDesc1;

                        if (hasDesc2) {
                            trackLabel += ", " + extraDesc2;
                        }
                        if (hasDesc3) {
                            trackLabel += ", " + extraDesc3;
                        }
                    } else if (hasDesc2) {
                        trackLabel += extraDesc2;

                        if (hasDesc3) {
                            trackLabel += ", " + extraDesc3;
                        }
                    } else if (hasDesc3) {
                        trackLabel += extraDesc3;
                    }
                    trackLabel += ")";
                }

                // The URI is appended after a space whenever the item asks for it, even when no
                // details were added.
                if (item.shouldShowUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            } else {
                // An item without a title is labelled by its URI alone. A null or empty URI leaves
                // the label empty.
                trackLabel = item.getUri();

                if (trackLabel == null || trackLabel.length() <= 0) {
                    trackLabel = "";
                } else {
                    trackLabel = item.getUri();
                }
            }
        }

        // Only a non-empty label is wrapped with listening_to; otherwise "" is returned so callers
        // can substitute the app title.
        return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
    }

    /**
     * Asks SetRingtoneService to use the track at trackPosition as the given RingtoneManager type.
     * Checks run in order: external storage mounted, playlist present, index valid and item found,
     * item not a live stream, and, for the phone ringtone only, telephony present. Each failed
     * check shows a long toast instead. Notification and alarm sounds skip the telephony check, so
     * they can be set on devices without a phone.
     */
    private void setRingtone(int trackPosition,
                             int ringtoneItem) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;

            if (playlist != null) {
                // An invalid index leaves selectedItem null, which leads to the
                // error_could_not_get_selected_item toast.
                if (playlist.isValidIndex(trackPosition)) {
                    selectedItem = playlist.getItem(trackPosition);
                }

                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getRingtoneTypeName(ringtoneItem)),
                                Toast.LENGTH_LONG).show();
                    } else if (isPhoneAvailable() || ringtoneItem != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);

                        // The item, the playlist's folder and the ringtone type are sent to the
                        // service as extras.
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneItem);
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
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getRingtoneTypeName(ringtoneItem)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the playlist saved as Audio83069_playlist.json,
     * limited by maxAgeMilliseconds. onCreate passes one day (86400000 ms) unless track info is
     * showing or being fetched, in which case it passes 0. onRestart always passes one day.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.LOAD",
                null,
                this,
                Audio83069_PlaylistManager.class);

        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83069_playlist.json");

        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(intent);

    }

    /**
     * Shows the playlist in the list: the first call creates a PlaylistAdapter, and later calls
     * swap the adapter's playlist. It then restores the scroll position saved by saveListPosition
     * and, if playlistSyncPending is set, may start track 0. A null listView makes it do nothing.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();

            if (listAdapter == null) {
                listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83069);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences savedPreferences = getPreferences(Activity.MODE_PRIVATE);

            if (savedPreferences != null) {
                // Missing keys default to 0, so the first row is placed at the top.
                int listIndex = savedPreferences.getInt("listIndex", 0);
                int listTop = savedPreferences.getInt("listTop", 0);

                // Positions the list from getListView, not from the listView argument.
                getListView().setSelectionFromTop(listIndex,
                        listTop);
            }

            if (playlistSyncPending && playlist != null && audioService != null) {
                final boolean needPlay;
                final Playlist activePlaylist = audioService.getPlaylist();
                final boolean playingPlaylist = playlist.isSamePlaylist(activePlaylist);

                // Track 0 starts when the service is stopped, or when it is preparing or playing a
                // playlist other than ours.
                needPlay = audioService.isIdle() || !audioService.isIdle() && !playingPlaylist;

                if (needPlay) {
                    playTrack(0);
                }

                // Cleared whether or not a track started, so the sync runs once per request.
                playlistSyncPending = false;
            }
        }
    }


    /**
     * Applies a play order to the activity's playlist and the service's playlist, updates the
     * indicator, stores the mode name and toasts msg when it is non-empty. For SHUFFLE the
     * activity's playlist is always reshuffled. The service's playlist is shuffled only when its
     * order differs from the activity's or there is no activity playlist, so a service already
     * holding that order is not shuffled a second time.
     */
    private void setPlaylistMode(PlayOrder mode,
                                 String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                // Shuffling here happens before the service step, so hasSameOrder below compares
                // against the new order.
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            Playlist activePlaylist = audioService.getPlaylist();

            if (activePlaylist != null) {
                activePlaylist.setPlayOrder(mode);

                if (mode == PlayOrder.SHUFFLE) {
                    final boolean shouldShuffle;

                    if (playlist != null) {
                        shouldShuffle = !activePlaylist.hasSameOrder(playlist);
                    } else {
                        shouldShuffle = true;
                    }

                    if (shouldShuffle) {
                        activePlaylist.shuffle();
                    }
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences savedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                Activity.MODE_PRIVATE);

        if (savedPreferences != null) {
            SharedPreferences.Editor prefsEditor = savedPreferences.edit();
            if (prefsEditor != null) {
                // Stored as the enum name; getPlaylistMode parses it back with valueOf.
                prefsEditor.putString(PLAYLIST_MODE,
                        mode.name());
                prefsEditor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon. A missing indicator view is skipped.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode is set on the service itself, unlike play order, which goes to the service's
     * playlist. It is also set on the activity's playlist, drawn on the indicator and stored as
     * its enum name. msg is toasted only when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode,
                               String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences savedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                Activity.MODE_PRIVATE);

        if (savedPreferences != null) {
            SharedPreferences.Editor prefsEditor = savedPreferences.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Null or empty messages are dropped. Any other message replaces the text of the single reused
     * Toast and shows it.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows one of play and pause when both views exist. Pause is shown only when isPlaying is
     * true and the service holds this activity's playlist, so playback of another playlist leaves
     * play visible. The button views are looked up on first need and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean showPause = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the path
     * the cache service gives for that uri. While the cache service is unbound it is always false.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Plays the track at trackPosition. It makes that index current in the playlist, loads the
     * playlist into the service, resets the service with auto-play off and sends the play action
     * with TRACK_INDEX. Nothing is sent when the adapter has no item there or no service is bound,
     * but the playlist's current index has already changed.
     */
    void playTrack(int trackPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackPosition);
        }

        // The item comes from the list adapter, so trackPosition must be a valid adapter position.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackPosition);

        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                        trackPosition);

                startService(intent);

                // Cleared so the next setTrackTitle or updatePlaybackUi looks the title view up
                // again.
                trackTitleView = null;

                // With no connection yet, the same play intent is used to bind. Otherwise the
                // controls are refreshed at once from the connected service.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent,
                            playerConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Loads newPlaylist into the service and keeps playback continuous. When the service's
     * playlist is not identical to the activity's, it must be the same playlist or nothing
     * changes. In that case the playing track's index is located in newPlaylist. newPlaylist then
     * takes the service's playback state. When the service has no playlist, newPlaylist is loaded
     * with no index or state copied.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();

            if (activePlaylist != null) {

                // Compares against the activity's playlist field; the playlist receiver has
                // already set that field to newPlaylist.
                if (!activePlaylist.isIdentical(playlist)) {
                    if (!activePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Example: the service reports index 4, but item 4 of newPlaylist is not the
                    // item playing. If that item is found at 7, index 7 is used.
                    int trackIndex = activePlaylist.getCurrentIndex();

                    // The service's index can be -1 or point, in the new playlist, at another item
                    // than the one actually playing. The current item is then located in the new
                    // playlist.
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);

                            // Fall back to searching by the track's URI.
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An index still -1, because the item was found neither by object nor by URI,
                    // leaves newPlaylist's current index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Match the playback state of the playlist currently loaded in AudioService
                newPlaylist.setState(audioService.getState());
            }

            // Load the new playlist into the AudioService instance
            audioService.setPlaylist(newPlaylist);
            // The service is reset after every swap, including when no state was copied.
            audioService.reset();
        }
    }

    /**
     * Sets the total-time text and caches the view after the first successful lookup; a missing
     * view is skipped.
     */
    private void setTotalTime(String totalTime) {
        TextView timeView = totalTimeView;

        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_total);

            if (timeView != null) {
                totalTimeView = timeView;
            }
        }

        if (timeView != null) {
            timeView.setText(totalTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, even from setRingtone's toast paths.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName = "";

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " +
                                ringtoneType);
        }

        return ringtoneName;
    }

    /**
     * Sets the elapsed-time text and caches the view on first lookup; the service receiver calls
     * it as well.
     */
    void setCurrentTime(String currentTime) {
        TextView timeView = currentTimeView;

        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);

            if (timeView != null) {
                currentTimeView = timeView;
            }
        }

        if (timeView != null) {
            timeView.setText(currentTime);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the text still reaches
     * instance state and the receivers' no_track checks.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        TextView labelView = trackTitleView;

        if (labelView == null) {
            labelView = (TextView) findViewById(R.id.track_title);

            if (labelView != null) {
                trackTitleView = labelView;
            }
        }

        if (labelView != null) {
            labelView.setText(title);
        }
    }

    /**
     * Builds an initial playlist for the fixed path with the stored play order and repeat mode,
     * and stores it in the manager's current-playlist slot. It then asks the manager service to
     * expand it from the four track resource arrays and save the result, and shows the refresh
     * spinner. The playlist receiver hides the spinner on PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * error. If the builder returns null, a toast is shown and the list is redrawn with the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio83069_PlaylistManager.class);


        Playlist initialPlaylist = new PlaylistExpander(this).setPath("Audio83069/playlist_513004_530702_83069").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        if (initialPlaylist != null) {
            // The slot is filled before the request is sent; the receiver later reads the expanded
            // playlist back from the same slot.
            Audio83069_PlaylistManager.setCurrentPlaylist(initialPlaylist);

            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83069_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83069_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83069_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83069_track_types);

            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    "Audio83069_playlist.json");

            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showProgress();
        } else {

            // No request is sent in this case, so the spinner is never shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateList(getListView());
        }
    }

    /**
     * Reads the repeat mode from preferences. getString's default makes a missing key read as OFF,
     * so the playlist, service and OFF fallbacks run only when getSharedPreferences returns null.
     * A stored name that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences savedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                Activity.MODE_PRIVATE);

        if (savedPreferences != null) {
            repeatMode = RepeatMode.valueOf(savedPreferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode for play order: a missing key reads as SEQUENTIAL, the
     * fallbacks apply only without a preferences object, and an unknown stored name throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences savedPreferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                Activity.MODE_PRIVATE);

        if (savedPreferences != null) {
            playOrder = PlayOrder.valueOf(savedPreferences.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
     * Saves the first visible row and its pixel offset, which updateList reads back as listIndex
     * and listTop. It also stores the playlist's state and current index in the activity's private
     * preferences. It runs in onPause and before a refresh.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listItem = getListView().getChildAt(0);

        if (listItem != null) {
            // The first child's top is 0 or negative when that row is partly scrolled off.
            // setSelectionFromTop reproduces the same partial scroll.
            listTop = listItem.getTop();
        }

        SharedPreferences savedPreferences = getPreferences(Activity.MODE_PRIVATE);

        if (savedPreferences != null) {
            SharedPreferences.Editor prefsEditor = savedPreferences.edit();

            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
        if (pendingCacheTask != null) {
            // The previous task is cancelled before the new one starts.
            pendingCacheTask.cancel(true);
        }
        pendingCacheTask = new PlayerCacheRefreshTask();
        pendingCacheTask.activity = this;
        pendingCacheTask.execute();
    }

    /**
     * True only when a service is bound and Playlist.isSamePlaylist matches the activity's
     * playlist with the service's. The receivers and the prev, next and go-to-current actions are
     * gated on it.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;

        if (audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }

        return isPlaying;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Otherwise any phone type other than
     * PHONE_TYPE_NONE counts.
     */
    private boolean isPhoneAvailable() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean phoneAvailable = true;

        if (telephonyManager != null) {
            phoneAvailable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return phoneAvailable;
    }
    /**
     * Builds a plain-text ACTION_SEND intent. With a prepared service, the text is listening_to
     * with the now-playing text, skipped when that equals no_track, plus the item's URI when
     * shown. Without a prepared service, a current playlist item is labelled by buildTrackLabel.
     * If neither gives any text, the app title is wrapped in listening_to.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText += getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (item.shouldShowUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            }
        } else if (playlist != null) {
            // -1 means the playlist has no current track, and the share text stays empty.
            if (playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();

                shareText = buildTrackLabel(currentItem);
            }
        }
        if (shareText.length() == 0) {
            String siteName = ActivityHelper.getAppTitle(this, themeId);

            shareText = getString(R.string.listening_to, siteName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Before the menu exists, it
     * only sets progressPending so onCreateOptionsMenu can apply it later.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a spinner requested before the menu existed does not appear
     * later.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Rebuilds the seek bar, times, title and buttons from the service. The seek bar is enabled
     * only while the service holds this playlist. With a prepared track, it gets the duration as
     * its maximum plus the current position and total time, and while playing, the periodic
     * updater is rescheduled. A new seek-bar listener is attached on every enabled call.
     */
    final void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is set only when the view is not cached yet, as after playTrack or
                    // onStop cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();

                    // A position or duration of -1 is shown as 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalPosition = audioService.getDuration();

                    if (totalPosition != -1) {
                        setTotalTime(TimeFormatter.format(totalPosition));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Removing before posting leaves one pending updater, however often this
                        // runs.
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

                // Runs for unprepared tracks too, so the buttons still follow the service's
                // isPlaying.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Without a service, or while it holds another playlist, the seek bar stays
                // visible but disabled.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts playlist in the manager's current-playlist slot before asking the manager service to
     * save it as Audio83069_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.SAVE",
                null, this,
                Audio83069_PlaylistManager.class);

        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83069_playlist.json");
        Audio83069_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper is notified before the superclass handles the back press and finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two indicator boxes. Play loads the activity's
     * playlist into the service and starts its current index. Pause and stop send the service's
     * actions. Prev and next go to the service only when it holds this playlist; otherwise they
     * move the playlist's current index and redraw the rows, and nothing plays.
     */
    @Override
    public void onClick(View sourceView) {

        if (sourceView != null) {
            final int viewId = sourceView.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this,
                            audioService.getClass());
                    // Without a playlist, index 0 is requested. A playlist with no current track
                    // passes -1.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;

                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
                            PLAYER_TYPE_AUDIO);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter listViewAdapter = (BaseAdapter) getListAdapter();

                        if (listViewAdapter != null) {
                            listViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);

                        BaseAdapter listViewAdapter = (BaseAdapter) getListAdapter();

                        if (listViewAdapter != null) {
                            listViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getPlaylistMode();
                String msg;

                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    playOrder = PlayOrder.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }

                setPlaylistMode(playOrder, msg);
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                String msg;

                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast naming the new mode.
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        msg = getString(R.string.repeating_current_song);
                        setRepeatMode(repeatMode, msg);
                        break;

                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        msg = getString(R.string.repeating_all_songs);
                        setRepeatMode(repeatMode, msg);
                        break;

                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        msg = getString(R.string.repeat_is_off);
                        setRepeatMode(repeatMode, msg);
                        break;
                }
            }
        }
    }

    /**
     * Dispatches context-menu actions by group id; the item id is the list row, and listOffset
     * turns it into a playlist index. Groups 1 to 4 and 6 come from onCreateContextMenu. Groups 11
     * to 19 play, pause, stop, rewind, download, cancel and delete a track. An item id of -1 or an
     * unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean result = true;

        if (itemId != -1) {
            int menuGroupId = menuItem.getGroupId();
            // Example: with listOffset 0, the entry added for row 3 has item id 3 and acts on
            // playlist index 3.
            int menuIndex = listOffset + itemId;

            switch (menuGroupId) {
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuIndex);

                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Stored for onPrepareDialog, which starts the info lookup for dialog
                            // 3.
                            pendingTrackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 1:
                    // The feature flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationSoundEnabled) {
                        setRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmSoundEnabled) {
                        setRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    Intent intent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(menuIndex);

                            if (item != null) {
                                String shareText = buildTrackLabel(item);

                                // An item whose label is empty is shared as listening_to with the
                                // app title.
                                if (shareText.length() == 0) {
                                    String siteName = ActivityHelper.getAppTitle(this,
                                            themeId);

                                    shareText = getString(R.string.listening_to, siteName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;

                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(menuIndex);
                    break;

                case 15:
                    playTrack(menuIndex);
                    break;

                case 16:
                    // Pause and stop act only on the current track of the playlist the service
                    // holds; any other row does nothing.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(menuIndex)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);

                                Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(menuIndex)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);

                                Intent serviceIntent = new Intent(audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 18:
                    // Rewinds a track. The current track of the playing playlist is also reset and
                    // sought to 0. In every case with a bound cache service, its stored progress
                    // for the track's URI becomes 0. The rows are redrawn only when one of these
                    // happened.
                    boolean dequeued = false;

                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(menuIndex)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                                }
                                dequeued = true;
                            }
                        }

                        if (!dequeued) {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                                dequeued = true;
                            }
                        }

                        if (dequeued) {
                            BaseAdapter listViewAdapter = (BaseAdapter) getListAdapter();

                            if (listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 12:
                    Intent serviceIntent;

                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(menuIndex);

                        if (downloadItem != null) {
                            // Only downloadable items that are not live streams are downloaded.
                            // With no bound cache service, the DOWNLOAD action goes to the service
                            // as a started intent.
                            if (downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream()) {
                                if (audioCacheService == null) {
                                    serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            downloadItem.getUri());
                                    serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                            false);
                                    startService(serviceIntent);
                                } else {
                                    // Both download groups pass false as the second argument. The
                                    // third argument matches the AUTOPLAY extra of the unbound
                                    // path: false here and true in group 11.
                                    audioCacheService.download(downloadItem.getUri(),
                                            false,
                                            false);
                                }
                            }
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService == null) {
                                    serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                            audioItem.getUri());
                                    serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                            true);
                                    startService(serviceIntent);
                                } else {
                                    audioCacheService.download(audioItem.getUri(),
                                            false,
                                            true);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; without one this does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem downloadingItem = playlist.getItem(menuIndex);

                        if (downloadingItem != null) {
                            audioCacheService.cancelDownload(downloadingItem.getUri());
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem cachedAudio = playlist.getItem(menuIndex);

                        if (cachedAudio != null) {
                            // Like download, delete goes through a started intent when the cache
                            // service is not bound.
                            if (audioCacheService == null) {
                                serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        cachedAudio.getUri());
                                startService(serviceIntent);
                            } else {
                                audioCacheService.deleteItem(cachedAudio.getUri());
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Inflates the list and music controls, wires click listeners, applies the theme and action
     * bar, and restores track-info and status fields. The playlist is then obtained in one of
     * three ways. If the manager is already loading, only flags and the spinner are set. An
     * expandable playlist is loaded from its saved file. Any other playlist is built from the
     * resource arrays and shown immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LinearLayout mainLayout;
        boolean pendingInfoRetrieval = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the ids from their own layout, which
            // the findViewById calls below depend on.
            musicControls.setInflatedId(View.NO_ID);

            View infHeader = musicControls.inflate();

            if (infHeader == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) infHeader.findViewById(R.id.track_title);

                if (trackTitleView != null) {
                    try {
                        // An IllegalArgumentException from the parser leaves the layout's own text
                        // color.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // leave it alone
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

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Long-pressing a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        final View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // ARGB colour: alpha 0x7f over dark gray, roughly half opacity.
            final int semiTransparentBackground = 0x7f333333;

            frostingView.setBackgroundColor(semiTransparentBackground);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                // A saved pending item means an info fetch was interrupted; below, this forces a
                // load with no age limit.
                pendingInfoRetrieval = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // Restores the title text before any service is bound.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared before the playlist is obtained, so updateList starts no track on its own.
        playlistSyncPending = false;
        if (Audio83069_PlaylistManager.isLoading(this)) {

            if (savedInstanceState == null) {
                // Only a fresh launch computes the flags; a recreated instance keeps the values
                // restored from the bundle.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83069_track_types,
                        R.array.Audio83069_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion shows the spinner, which is held in progressPending until the
            // menu exists.
            if (Audio83069_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83069_track_types,
                    R.array.Audio83069_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // One day in milliseconds: 24 × 60 × 60 × 1000.
                long maxAgeMilliseconds = 86400000L;

                if (showingTrackInfo || pendingInfoRetrieval) {
                    maxAgeMilliseconds = 0L;
                }

                loadPlaylist(maxAgeMilliseconds);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);

                playlist = expander.setPath("Audio83069/playlist_513004_530702_83069").setTracks(this, R.array.Audio83069_track_files,
                            R.array.Audio83069_track_titles, R.array.Audio83069_track_descriptions,
                            R.array.Audio83069_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

                // This path needs no broadcast: the list is filled at once.
                updateList(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mainLayout = (LinearLayout) findViewById(R.id.contentLayout);

        LifecycleHelper.onCreate(this, mainLayout);

        ScreenHelper.applyTo(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            lastRotationValue = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid row. An existing item gets a header with its title
     * and a track-info entry in group 6. The ringtone entry is added only on devices with
     * telephony, then the notification, alarm and share entries when enabled. Each item id is the
     * list row, which onContextItemSelected offsets back into a playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackPosition = info.position + listOffset;

        if (playlist != null) {
            // An invalid index adds neither a header nor entries.
            if (playlist.isValidIndex(trackPosition)) {
                AudioItem selectedItem = playlist.getItem(trackPosition);

                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    if (isPhoneAvailable()) {
                        menu.add(1, info.position,
                                0, R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationSoundEnabled) {
                    menu.add(2,
                            info.position, 0, R.string.audio_context_menu_notification_sound);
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

    /**
     * Dialog ids: 0 is the about dialog, 2 is the track-info view with OK and cancel listeners,
     * and 3 is an indeterminate "getting track info" progress dialog. Dialog 2 is filled by
     * onPrepareDialog, and onPrepareDialog also starts the lookup for dialog 3. Other ids go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);

                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerClearFlagOnClick(this))
                        .setOnCancelListener(new PlayerClearFlagOnCancel(this));

                dialog = builder.create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PlayerCancelTaskOnCancel(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the audio menu and attaches a share provider with the current share intent, or
     * removes the share item. It then appends the default menu and keeps the refresh item only
     * when needRefreshAction is set. A spinner requested earlier through progressPending is
     * applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);

            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once per menu creation, so it describes the track
                    // at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            // Without a refresh item, refreshMenuItem stays null and later showProgress calls only
            // set progressPending.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        final AudioService service = audioService;

        // An info lookup still running is cancelled so its callback does not reach this finished
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        if (progressTimer != null) {
            progressTimer.stop();
        }

        // The service reference is dropped here; the binding itself was released in onStop.
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Plays the tapped row, offset by listOffset. A negative index is ignored, and the superclass
     * still sees the click.
     */
    @Override
    protected void onListItemClick(ListView listView,
                                   View view,
                                   int position,
                                   long id) {
        int trackPosition = listOffset + position;

        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current. An item left unconsumed
     * (result false) is offered to ActivityHelper and then to the superclass. The shuffle items
     * always fall through after setting the mode. The repeat items fall through only when there is
     * no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result = true;

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this,
                            audioService.getClass()));
                }
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    final AudioService service = audioService;
                    if (isPlayingPlaylist()) {
                        // The index is read from the service's playlist, which isPlayingPlaylist
                        // has matched with this one.
                        currentIndex = service.getPlaylist().getCurrentIndex();
                    }
                }

                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    // Row = playlist index − listOffset; with an offset of 0, index 5 selects row
                    // 5.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                result = false;
                break;
        }

        if (!result) {
            // Short-circuit: the superclass sees the item only when ActivityHelper does not handle
            // it.
            result = ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Runs on every pause, so the list position and playlist state are stored before the
        // activity can be stopped or killed.
        saveListPosition();
        configurationChanging = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields and starts the lookup for dialog 3. In dialog 2,
     * each optional section (artist, album, year, shoutcast, description) shows its heading, line
     * and text only when its value is non-empty. For dialog 3, live streams use a remote task,
     * asset items an asset task, and others a metadata task. Each reports to a callback built for
     * the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set and its view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted rather than run at once, so it
                            // executes after this method returns.
                            scrollView.post(new Audio83069ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackInfoItem;

            if (item != null) {
                // Live streams are looked up by URI through RemoteInfoTask.
                if (item.getType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    Audio83069StreamInfoCallback listener = new Audio83069StreamInfoCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);

                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;

                    Audio83069TrackInfoCallback listener = new Audio83069TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);

                        trackInfoTask = task;
                        try {
                            String assetUri = item.getUri();
                            AssetFileDescriptor afd;
                            // Without a playlist no folder is prefixed. A non-empty folder is
                            // prefixed: folder "audio" with "gen1.mp3" opens "audio/gen1.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;

                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetUri = audioFolder + "/" + assetUri;
                            }

                            // openFd throws for an asset that is missing or cannot be opened as a
                            // descriptor, which takes the catch path below.
                            afd = getAssets().openFd(assetUri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and the pending item are dropped before the
                            // fallback runnable for the item is posted.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio83069TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataExtractTask task = new MetadataExtractTask(listener);

                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, the error-toast runnable is posted.
                if (handler != null) {
                    handler.post(new Audio83069TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu items that match the stored play order and
     * repeat mode. Any order other than SEQUENTIAL checks shuffle-on, and an unrecognised repeat
     * mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();

            if (shuffleSubMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                int itemId;

                if (playOrder == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }

                MenuItem item = shuffleSubMenu.findItem(itemId);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();

            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;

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
                MenuItem item = repeatSubMenu.findItem(itemId);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, re-reads the manager's stored status. EXPANDED triggers a fresh
     * expansion and SAVED reloads the file with a one-day limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio83069_PlaylistManager.loadStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stashed here; onResume applies it to the list and then drops it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags a configuration change; onPause clears the flag again.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending info item and each trackInfo value. It also saves the
     * dialog scroll offset while the dialog is showing, the progress and refresh flags, and
     * statusText. The key strings must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            // Written only when non-null, so a bundle without it means no fetch was pending.
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                // Read from the live dialog only while it is showing. Otherwise the key is omitted
                // and onCreate falls back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Updates the action bar and player type, then binds AudioService with a START intent and
     * AudioCacheService if neither is bound or pending. It registers the three receivers that are
     * not registered yet and refreshes the playback controls. The serviceBinding and
     * cacheBindRequested flags keep a repeated onStart from binding again before the connections
     * report back.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActivityHelper.updateActionBar(actionBar, themeId);

        streamSource = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected) {
            if (!serviceBinding) {
                serviceBinding = true;

                // The START intent carries the audio player type, like the play intents.
                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null,
                        this,
                        AudioService.class);
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
                        PLAYER_TYPE_AUDIO);

                bindService(intent,
                        playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
        if (!audioCacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop clears the fields after
        // unregistering.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");

            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio83069$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver,
                        audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");

            setRingtoneFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio83069$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver,
                        setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83069$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        filter);
            }
        }

        // With no service bound yet this only disables the seek bar; the connection can refresh
        // the controls later.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, then cancels the cache task.
     * It unbinds both services whether connected or still binding, unregisters all receivers and
     * drops cached views, leaving onStart to rebuild everything.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio83069_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (pendingCacheTask != null) {
            pendingCacheTask.cancel(true);
            pendingCacheTask = null;
        }

        // The unbind covers both a connected service and a bind that is still pending.
        if (serviceConnected || serviceBinding) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        // The cache binding follows the same rule as the player binding above.
        if (audioCacheBound || cacheBindRequested) {
            unbindService(audioConnection);
            audioCacheBound = false;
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

        // Cleared so the next updatePlaybackUi and setTrackTitle look the views up again.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressPending, so no spinner request carries over.
        hideProgress();

        LifecycleHelper.onStop(this);
    }

    /**
     * Reads the service reference and takes no further action.
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
