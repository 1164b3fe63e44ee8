/*
 * Shows a fixed audio playlist as a list with play controls, a seek bar and shuffle and repeat
 * toggles, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. onCreate either builds the playlist directly from resource arrays or, when it
 * is expandable, asks the playlist manager service to load or expand it, with the result arriving
 * through the playlist receiver. onStart binds both services and registers three broadcast
 * receivers, and onStop undoes all of it, so every service call allows audioService or
 * cacheService to be null. Shuffle and repeat live in a shared preferences file and are reapplied
 * to each new playlist; list scroll position and player state go into the activity's own
 * preferences.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio83055 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFirstRunFlag = true;
    private Audio83055$AudioServiceReceiver audioServiceReceiver;
    private Audio83055$SetRingtoneReceiver ringtoneReceiver;
    private Audio83055$PlaylistManagerReceiver playlistReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Together with cacheBindRequested, this decides in onStart whether to bind the cache service
     * and in onStop whether to unbind it.
     */
    boolean cacheServiceConnected;
    private boolean cacheBindRequested = false;
    /**
     * Ticker that runs Audio83055BlinkRunnable on this activity; it is started while paused and
     * stopped on prepare, play, stop, onStop's callers and onDestroy.
     */
    RepeatingTimer progressHelper = new RepeatingTimer(new Audio83055BlinkRunnable(this));
    /**
     * Looked up lazily and set to null in onStop, so every user null-checks it; updateSeekBar
     * looks it up again on each call.
     */
    SeekBar seekBar;
    /**
     * Cached by setCurrentTime after the first lookup; stopProgressTicker does nothing until this
     * has been found.
     */
    TextView currentTimeView;
    private TextView totalTimeView;

    private PlayerType playbackSource = PlayerType.STREAM;

    /**
     * Cached title view. playTrackAt and onStop clear it, and updateSeekBar takes null as the
     * signal to reload the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Adapter positions plus this value give playlist indexes in the click and context-menu
     * handlers; goto_current_track subtracts it to turn an index back into a row.
     */
    private int listOffset;    // offset added to list positions
    /**
     * One toast is created lazily and reused, so each new message replaces the previous text.
     */
    private Toast toast = null;
    private View trackInfoView;
    /**
     * Restored from saved state in onCreate; when true, onCreate loads the playlist with a maximum
     * age of 0 instead of 24 hours.
     */
    boolean showingTrackInfo;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means not resolved yet; onCreate fills it from ActivityHelper only in that case.
     */
    int themeStyle = -1;
    /**
     * Last text passed to setTrackTitle. The playback receiver compares it with no_track to decide
     * whether to blank the title, and it is saved and restored across recreation.
     */
    String statusText;
    /**
     * List scroll state held from onRestoreInstanceState or onSaveInstanceState until onResume
     * applies and clears it.
     */
    private Parcelable listState;
    /**
     * At most one cache sync task is kept; refreshViews cancels the previous one before starting
     * another, and onStop cancels it.
     */
    private Audio83055CacheSyncTask loadTask;
    private ImageView frostingView;
    /**
     * Used to post the track-info fallback and the error toast so they run after onPrepareDialog
     * returns.
     */
    final private Handler handler = new Handler();

    /**
     * Refresh action, kept only when the menu shows it; while it is null a spinner request is
     * recorded in progressPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshSpinner runs before the options menu exists; onCreateOptionsMenu then
     * shows the spinner. It is saved and restored across recreation.
     */
    private boolean progressPending;
    private int rotation = -1;
    /**
     * Item whose details dialog 3 is fetching, null when no lookup is pending. It is saved as a
     * parcelable so a recreated activity knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    TaskHandle pendingAction;

    private boolean isRetainingInstance;
    /**
     * Read by onCreateOptionsMenu to keep or remove the refresh item; it is set only when the
     * playlist is expandable.
     */
    private boolean shouldShowRefreshAction;
    /**
     * Whether the playlist comes from the manager service; it gates the save in onStop and the
     * reload in onRestart.
     */
    private boolean startingUpPlaylistExpandable;
    /**
     * Playlist shown in the list. For expandable playlists it stays null until the manager's
     * broadcast arrives, and the playlist receiver replaces it wholesale, so methods check it for
     * null.
     */
    Playlist playlist;

    private ServiceConnection audioConnection = new Audio83055PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Audio83055CacheConnection(this);

    /**
     * Null until the service connection supplies it and again after onDestroy; each use checks it
     * for null first.
     */
    AudioService audioService;
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    AudioCacheService cacheService;

    /**
     * Feature switches for the context menu and share action, all true here; each is checked again
     * when its item is chosen.
     */
    private boolean shouldShowRingtone = true;
    private boolean shouldShowNotificationSound = true;
    private boolean shouldShowAlarmSound = true;
    private boolean shouldShowShare = true;
    private boolean shouldShowShareMenu = true;
    boolean userSeeking = false;

    /**
     * Track-info values shown by dialog 2; each is saved in onSaveInstanceState and restored in
     * onCreate so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, read from its scroll view while the dialog shows results
     * and restored with it.
     */
    int trackInfoScrollY;

    /**
     * Running info lookup, cancelled and cleared in onDestroy.
     */
    TaskHandle trackInfoTask;
    /**
     * When true, the next updateListAdapter with a bound service may start track 0, and clears the
     * flag.
     */
    boolean startingUpLoadPlaylist;

    /**
     * Posted one second after updateSeekBar while the service plays; it is removed first so only
     * one stays queued.
     */
    Runnable seekUpdater = new Audio83055ProgressUpdater(this);

    /**
     * Builds the "listening to" text for an item. Credits follow the title in brackets, in the
     * order composer, lyricist, conductor, skipping empty ones. For example, title "T" with
     * composer "A" and conductor "C" gives "T (A, C)". A non-empty result goes through the
     * listening_to format string; an empty one, as for a null item, gives "" so the caller falls
     * back to the app title.
     */
    private String describeTrack(AudioItem item) {
        String actualTitle = "";
        if (item != null) {
            // An item with no title is described by its URI alone; credits and the appended URI
            // apply only to titled items.
            if ((item != null)  && (actualTitle = item.getTitle()) != null && actualTitle.length() > 0) {
                String composer = item.getArtist();
                String lyricist = item.getAlbum();
                String conductor = item.getYear();

                boolean hasComposer = composer != null && composer.length() > 0;
                boolean hasLyricist = lyricist != null && lyricist.length() > 0;
                boolean hasConductor = conductor != null && (conductor.length() > 0);

                if (hasComposer || hasLyricist || hasConductor) {
                    actualTitle += " (";
                    if (hasComposer) {
                        actualTitle += composer;
                        if (hasLyricist)
                            actualTitle += ", " + lyricist;
                        if (hasConductor)
                            actualTitle += ", " + conductor;
                    } else if (hasLyricist) {
                        actualTitle += lyricist;
                        if (hasConductor)
                            actualTitle += ", " + conductor;
                    } else if (hasConductor) {
                        actualTitle += conductor;
                    }

                    actualTitle += ")";
                }

                // The URI follows the credits after a space, so title "T", composer "A" and URI
                // "u" give "T (A) u".
                if (item.shouldShowUri()) {
                    if (actualTitle.length() > 0) {
                        actualTitle += " ";
                    }
                    actualTitle += item.getUri();
                }
            } else {
                String fileTitle = item.getUri();
                if (fileTitle != null && (fileTitle.length() > 0)) {
                    actualTitle = item.getUri();
                } else {
                    actualTitle = "";
                }
            }
        }
        return actualTitle.length() > 0 ? getString(R.string.listening_to, actualTitle) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and a phone radio for ringtones. The first failure shows a toast and starts nothing.
     * On success SetRingtoneService receives the item, the playlist folder and the type, and
     * reports back through broadcasts to the ringtone receiver.
     */
    private void setAsRingtone (int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                boolean foundItem = playlist.isValidIndex(position);
                AudioItem item = foundItem ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // The type must be one of the three RingtoneManager types that
                        // getRingtoneLabel accepts; any other value throws here.
                        String typeName = getRingtoneLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing expiryTime as the maximum
     * age in milliseconds. onCreate passes 24 hours normally and 0 when a track-info dialog is
     * being restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist
     * receiver.
     */
    private void loadPlaylist (long expiryTime) {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.LOAD",
                null, this, Audio83055_PlaylistManager.class);

        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83055_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTime);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
     * keeps one adapter. It then restores the saved scroll position and, once at startup, starts
     * track 0 when the service asks for auto-play or is idle with another playlist.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio83055);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Saved by savePlaybackState; the defaults put the list at the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            // The flag is cleared only inside this check, so a call made before the service is
            // bound leaves the startup decision to a later call.
            if (startingUpLoadPlaylist && (playlist != null) && audioService != null) {
                boolean isAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.shouldAutoPlay() || (audioService.isIdle() && ! isAudioServicePlaylist)) {
                    playTrackAt(0);
                }
                startingUpLoadPlaylist = false;
            }
        }
    }

    private void updateShuffleIcon(PlayOrder newShuffle) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch(newShuffle) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's own playlist, then updates
     * the icon, stores the choice and toasts a non-empty message.
     */
    private void setShuffleMode(PlayOrder newShuffleMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(newShuffleMode);
            // Choosing SHUFFLE shuffles again every time, so turning it off and on gives a new
            // order.
            if (newShuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlayOrder(newShuffleMode);
            // The service's list is shuffled only when its order differs from the local one after
            // that shuffle; a list already in the same order is left as it is.
            if (newShuffleMode == PlayOrder.SHUFFLE)
                if (playlist == null || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
        }

        updateShuffleIcon(newShuffleMode);

        // save the value in the preferences file
        SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            if (preferenceEditor != null) {
                // Stored by enum name and read back with valueOf. Renaming a PlayOrder constant
                // makes old stored values throw in getShuffleMode.
                preferenceEditor.putString("PLAYLIST_MODE", newShuffleMode.name());
                // commit updates the stored value before returning, so the getShuffleMode calls in
                // updateModeIcons and onPrepareOptionsMenu see the new mode.
                preferenceEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode newRepeat) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch(newRepeat) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Unlike shuffle, repeat is set on the service itself rather than on its playlist, then on the
     * local playlist, then stored under REPEAT_MODE, which getRepeatMode reads back with valueOf.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        if (this.audioService != null)
            audioService.setRepeatMode(newRepeatMode);
        if (playlist != null)
            playlist.setRepeatMode(newRepeatMode);
        updateRepeatIcon(newRepeatMode);

        // save the value in the preferences file
        SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString("REPEAT_MODE", newRepeatMode.name());
                preferenceEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty text shows nothing. The toast is created once with empty text and its text is
     * replaced on each call.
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

    // true unless the device is known to have no phone radio
    private boolean hasTelephony() {
        TelephonyManager telephonMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonMgr == null || telephonMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Exactly one of the two buttons is visible: pause only when playing is true and the service
     * plays this playlist, play otherwise, so another playlist's playback shows the play button
     * here.
     */
    void updatePlayPauseButtons (boolean playing) {
        boolean playlistIsPlaying = playing && isPlayingPlaylist();

        // set the visibility of the Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playlistIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playlistIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the track index in the playlist and plays it
     * @param track The 0-based track in the track list (play list adapter)
     */
    private void playTrackAt(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        // The list adapter must already be set, since the item is read from it rather than from
        // the playlist.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(track);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // The playlist is handed to the service and reset before the play intent, and
                // auto-play is turned off so the auto-play branch of updateListAdapter's startup
                // check no longer fires.
                audioService.reset();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", track);
                startService(intent);

                // Clearing the cached title view makes the next updateSeekBar reload the title
                // from the service.
                trackTitleView = null;
                // When the service is not bound yet it is bound with the same play intent; when it
                // is already bound the seek bar refreshes at once.
                if (! serviceConnected) {
                    bindRequested = true;
                    this.bindService(intent,this.audioConnection,Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's path for that URI; with no bound service every item counts as not cached.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's position. If the service plays
     * the same playlist, its playing track is located in newPlaylist and its state copied. If it
     * holds a different playlist, the method returns before setPlaylist and the service keeps its
     * list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // The identity check is against the activity's playlist field; when they are
                // identical, the index lookup is skipped and only the state is copied.
                if (!serviceList.isIdentical(playlist)) {
                    // only take over the position if the service plays the same playlist
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = serviceList.getCurrentIndex();
                    // The service's index is trusted only if it points at the item actually
                    // playing in the new list. Otherwise the playing item is looked up in the new
                    // list, first as an item, then by URI, giving -1 when absent.
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // find the currently playing track (if it exists)
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // isValidIndex rejects -1, so a track missing from the new list leaves
                    // newPlaylist's own index. For example, a service at index 3 whose item now
                    // sits at 5 sets the new list's index to 5.
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                // State is copied even when the index was not, so the list shows the service's
                // play state.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    private void setTotalTime (String totalTimeStr) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeStr);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other type throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String getRingtoneLabel(int type) {
        String typeStr = null;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStr = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStr = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStr = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeStr;
    }

    void setCurrentTime(String currentTimeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeStr);
        }

    }

    /**
     * statusText is stored even when no title view is found, so the text is still saved across
     * recreation and compared by the playback receiver.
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
     * Builds a playlist for the fixed path with the current modes, without the setTracks call that
     * the direct build in onCreate uses, and asks the manager service to fill it from the four
     * resource arrays and save it. The result comes back as PLAYLIST_EXPANDED and the spinner
     * shows until then. If the build returns null, a toast appears and the list is refreshed with
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.EXPAND",
        		null, getApplicationContext(), Audio83055_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
        .setPath("Audio83055/playlist_513004_530702_83055")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();

        if (newPlaylist != null) {
            // The playlist travels through the manager's static slot, not the intent; the playlist
            // receiver reads the result back from the same slot.
            Audio83055_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83055_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83055_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83055_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83055_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83055_playlist.json");
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shown now, or deferred through progressPending until the options menu exists.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF; valueOf throws if the
     * stored name is not a RepeatMode constant. The fallback to the playlist, then the service,
     * then OFF runs only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode newRepeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            newRepeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (newRepeatMode == null)
            newRepeatMode = (playlist != null) ? playlist.getRepeatMode() :
                ((audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF);

        return newRepeatMode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default; an unknown
     * stored name throws.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder newShuffleMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            newShuffleMode = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE",
                            PlayOrder.SEQUENTIAL.name()));
        }

        if (newShuffleMode == null)
            newShuffleMode = (playlist != null) ? playlist.getPlayOrder() :
                ((audioService != null) ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);

        return newShuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset, which updateListAdapter passes to
     * setSelectionFromTop, plus the playlist's state name and current index. For example, row 12
     * scrolled 30 pixels up stores listIndex 12 and listTop -30.
     */
    private void savePlaybackState() {
        // save the final scroll position of the list in the preferences file
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is 0.
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putInt("listIndex", listIndex);
                preferenceEditor.putInt("listTop", listTop);
                if (playlist != null) {
                    preferenceEditor.putString("playerState", playlist.getState().name());
                    preferenceEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                preferenceEditor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist matches the activity's playlist by
     * isSamePlaylist; a bound service playing another list gives false. The playback receiver, the
     * seek bar and the prev and next buttons all depend on it.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null)
                && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new Audio83055CacheSyncTask();
        loadTask.activity = this;
        loadTask.execute();
    }

    /**
     * Does nothing until currentTimeView has been found; otherwise it stops the ticker and makes
     * sure the time label is visible afterwards.
     */
    void stopProgressTicker() {
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the share text in order: when the service is prepared, its now-playing text (skipped
     * if it is the no_track string) plus the URI if the item shows one; otherwise the description
     * of the playlist's current item; if that is still empty, listening_to with the app title. The
     * text goes into a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareStr = "";
        // The service branch is used whenever it is prepared, even if it plays a playlist other
        // than this one.
        if (audioService != null && audioService.isPrepared()) {
            String itemTitle = audioService.getNowPlayingText();
            if (itemTitle != null && itemTitle.length() > 0 && !itemTitle.equals(getString(R.string.no_track))) {
                shareStr = getString(R.string.listening_to, itemTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (shareStr.length() > 0) {
                    shareStr += " ";
                }
                shareStr += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareStr = describeTrack(playlist.getCurrentItem());
        }
        if (shareStr.length() == 0) {
            String appName = ActivityHelper.getAppTitle(this, themeStyle);
            shareStr = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; without the menu item it sets
     * progressPending so onCreateOptionsMenu does it later.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * progressPending is cleared too, so a menu built later does not show a spinner for a finished
     * expansion.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Enables the bar only when the service plays this playlist. When the service is prepared, the
     * maximum becomes the duration and the progress and labels follow the position, with -1 shown
     * as 0:00; for example, duration 185000 and position 60000 set max 185000 and progress 60000.
     * While playing, seekUpdater is queued one second ahead to keep the bar moving.
     */
    final void updateSeekBar() {
        // retrieve an initial reference to the SeekBar object
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null view means onStop or playTrackAt dropped it, so the title is reloaded
                    // from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPos = audioService.getPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        String currentTime = TimeFormatter.format(seekPos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTimeMillisecs = audioService.getDuration();
                    if (totalTimeMillisecs != -1) {
                        setTotalTime(TimeFormatter.format(totalTimeMillisecs));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Removing first keeps a single pending update however often this method
                        // runs.
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Set the listener to update the audio progress
                seekBar.setOnSeekBarChangeListener(new Audio83055SeekBarListener(this));

                // finally update the Play/Resume/Pause button
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the current playlist in the manager's static slot and starts a save to the JSON file;
     * completion arrives as PLAYLIST_SAVED, which the playlist receiver matches without acting on
     * it.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.SAVE",
        		null, this, Audio83055_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
        		"Audio83055_playlist.json");
        Audio83055_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void startProgressTicker() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    /**
     * The icons follow the stored preferences rather than the playlist, so they match the modes
     * the receivers apply to each new playlist.
     */
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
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

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        switch(v.getId()) {
            // Play resumes at the playlist's current index, or 0 without a playlist. It hands this
            // playlist to the service first, so pressing play switches the service to this list
            // even if it held another.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    if (playlist != null) {
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", 0);
                    }
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }
                break;
            // Pause and stop go to whatever the service is playing, not only this playlist.
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                // When the service plays this list, it changes the track; otherwise only the local
                // index moves and the list redraws, which changes what play will start.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle_box:
                // The toggle reads the stored mode, so it flips the state the icon shows.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    String resultStr = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(PlayOrder.SHUFFLE, resultStr);
                } else {
                    String resultStr = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(PlayOrder.SEQUENTIAL, resultStr);
                }
                break;

            case R.id.indicator_repeat_box:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode at
                // each step; any other value changes nothing.
                RepeatMode repeatMode = getRepeatMode();
                String resultStr;
                switch (repeatMode) {
                    case OFF:
                        resultStr = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, resultStr);
                        break;
                    case ONE_TRACK:
                        resultStr = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, resultStr);
                        break;
                    case ALL_TRACKS:
                        resultStr = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, resultStr);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Context items carry the adapter position as their id and the action as their group; that
     * position plus listOffset indexes the playlist. Each handled group returns true, and an
     * unknown group returns the superclass result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean didHandle;
        final int offsetPosition = item.getItemId();
        // An id of -1 carries no position, so the item is left to the superclass.
        if (offsetPosition != -1) {
            final int position = listOffset + offsetPosition;

            switch (item.getGroupId()) {
                case 1:
                    // Each feature flag is checked again here, so a disabled feature does nothing
                    // even if its item is chosen.
                    if (shouldShowRingtone)
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (shouldShowNotificationSound)
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (shouldShowAlarmSound)
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // Shares one item's describeTrack text, falling back to listening_to with the
                    // app title as createShareIntent does; a missing playlist or item shows a
                    // toast and starts nothing.
                    if (shouldShowShare) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String shareStr = describeTrack(shareItem);
                                if (shareStr.length() == 0) {
                                    String appName = ActivityHelper.getAppTitle(this, themeStyle);
                                    shareStr = getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);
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

                case 6:
                    // display track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            trackInfoItem = selectedItem;
                            // Dialog 3 is the progress dialog; its onPrepareDialog step starts the
                            // lookup for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    // Download the file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        // Only downloadable, non-live items are fetched. With the cache service
                        // bound, the call goes to it directly; otherwise a DOWNLOAD intent starts
                        // the service, with AUTOPLAY true here and false in group 12.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 12:
                    // Download (without auto-playing) the file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancel the download under way
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // play the item
                    playTrackAt(position);
                    break;

                case 15:
                    // play the item
                    playTrackAt(position);
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop apply only when the service plays this playlist and the
                        // chosen item is its current one; otherwise nothing happens.
                        boolean foundMatch = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (foundMatch) {
                            audioService.reset();
                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean foundMatch = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (foundMatch) {
                            audioService.reset();
                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18:
                    // Restart the selected track
                    if (audioService != null && playlist != null) {
                        boolean restarted;
                        // For the service's current track, playback seeks to 0 and the cached
                        // progress is cleared; for any other item only the cached progress is
                        // cleared, which needs the cache service. The list redraws when either
                        // happened.
                        boolean foundMatch = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (foundMatch) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            restarted = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            restarted = true;
                        } else {
                            restarted = false;
                        }

                        if (restarted) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    // Delete the cached copy of the file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Returning here skips didHandle, so an unknown group reports the superclass
                    // result.
                    return super.onContextItemSelected(item);
            }
            didHandle = true;
        } else {
            // did not handle menu item
            didHandle = super.onContextItemSelected(item);
        }
        return didHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub ctlstub = (ViewStub)findViewById(R.id.music_controls);
        if (ctlstub != null) {
            ctlstub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            ctlstub.setInflatedId(View.NO_ID);
            // Inflating replaces the stub with the controls layout; when nothing is returned, the
            // stub is hidden instead.
            View inflatedControls = ctlstub.inflate();
            if (inflatedControls != null) {
                TextView trackTitle = (TextView)inflatedControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color string fails to parse, the title keeps its default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                ctlstub.setVisibility(View.GONE);
            }
        }

        // Setup the listeners for the music control buttons
        if (playButton == null) {
            // The buttons are cached in fields so updatePlayPauseButtons can toggle them without
            // another lookup.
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

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        // set up the onClick listeners for the indicators
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        if (themeStyle == -1)
            themeStyle = ActivityHelper.getThemeId(this);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false,
                themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // A long press on a row opens onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info dialog or lookup was open before recreation; it decides the
            // playlist's maximum age below.
            isGettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title is shown at once, before the service reconnects and sends its own
            // text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restored so a spinner requested before recreation still appears once the new menu
            // exists.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            shouldShowRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            startingUpPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        startingUpLoadPlaylist = false;
        // While the manager is still loading or expanding for an earlier instance, no new request
        // is made here; this instance waits for that job's broadcast.
        if (Audio83055_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Expandability is computed again only on a fresh start; after recreation the
                // saved flag is kept.
                startingUpPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio83055_track_types, R.array.Audio83055_track_files);
                shouldShowRefreshAction = startingUpPlaylistExpandable;
            }
            if (Audio83055_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        } else {
            startingUpPlaylistExpandable =
                Playlist.isExpandable(this, R.array.Audio83055_track_types, R.array.Audio83055_track_files);
            if (startingUpPlaylistExpandable) {
                shouldShowRefreshAction = true;
                long expansionTimeMillisecs = 86400000l;  // 24 hrs.
                // While a track-info dialog is being restored, a maximum age of 0 is passed
                // instead of 24 hours.
                if (! showingTrackInfo && ! isGettingTrackInfo) {
                    loadPlaylist(expansionTimeMillisecs);
                } else {
                    loadPlaylist(0);
                }
            } else {
                // A playlist that is not expandable is built here from the four resource arrays
                // and shown at once, without the manager service.
                Playlist expanded = new PlaylistExpander(this)
                .setPath("Audio83055/playlist_513004_530702_83055")
                .setTracks(this, R.array.Audio83055_track_files, R.array.Audio83055_track_titles, R.array.Audio83055_track_descriptions, R.array.Audio83055_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

                playlist = expanded;
                updateListAdapter(listView);
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.applyTo(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int position;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items store info.position, the adapter position, as their id, and onContextItemSelected
        // adds listOffset to it; with offset 0, row 2 reads playlist item 2.
        position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for an existing item; the ringtone item also needs a
                // phone radio besides its flag.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (shouldShowRingtone && hasTelephony())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (shouldShowNotificationSound)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (shouldShowAlarmSound)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shouldShowShare)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is About, 2 the track-info view and 3 the indeterminate lookup progress; any other
     * id goes to the superclass. The info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can fill and read it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                final Context mContext = this;
                LayoutInflater factory = LayoutInflater.from(mContext);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio83055DismissClickListener(this))
                    .setOnCancelListener(new Audio83055DismissCancelListener(this));
                dialog = dialogBuilder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio83055LoadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shouldShowShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share intent is set when the menu is built, so its text describes the track
                // at that moment.
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are added after the audio items; refresh is removed unless the
        // playlist is expandable.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (shouldShowRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that refreshMenuItem is
            // set.
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending info lookup, stops the ticker and drops the service reference; unbinding
     * and unregistering the receivers happen earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService trackService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        if (progressHelper != null) {
            progressHelper.stop();
        }
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    // called when a list view item is clicked
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays the playlist item at that row plus listOffset; a negative result is
        // ignored.
        int calibratedPos = listOffset + position;
        if (calibratedPos >= 0) {
            playTrackAt(calibratedPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didHandle = false;
        switch(item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                didHandle = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before rebuilding, so updateListAdapter can restore
                // it when PLAYLIST_EXPANDED arrives.
                savePlaybackState();
                expandPlaylist();
                didHandle = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                didHandle = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                // Shuffle items report unhandled, so ActivityHelper and the superclass still see them
                // after the mode change.
                didHandle = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                didHandle = false;
                break;

            case R.id.repeat_mode_off:
                // Without a playlist, repeat items are left to ActivityHelper and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    didHandle = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    didHandle = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    didHandle = true;
                }
                break;

            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService currentService = audioService;
                    if (isPlayingPlaylist()) {
                        currentIndex = currentService.getPlaylist().getCurrentIndex();
                    }
                }

                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    // The playlist index is turned back into a row; index 7 with offset 0 selects
                    // row 7.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                didHandle = true;
                break;
        }

        // If we did not handle it then it is up to the helper or the super to handle it
        return didHandle || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll position and player state are saved on every pause, so the next updateListAdapter
        // restores the last place.
        savePlaybackState();
        isRetainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section shows its heading, rule and text only when its value is non-empty
                // and hides all three otherwise; an empty title shows track_has_no_title instead
                // of hiding.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (trackInfoTitleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            trackInfoTitleView.setText(trackInfoTitle);
                        } else {
                            trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView= trackInfoView.findViewById(R.id.artist_line);
                    TextView trackInfoArtistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);

                        if (trackInfoArtistView != null) {
                            trackInfoArtistView.setText(trackInfoArtist);
                            trackInfoArtistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (trackInfoArtistView != null) {
                            trackInfoArtistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView trackInfoAlbumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);

                        if (trackInfoAlbumView != null) {
                            trackInfoAlbumView.setText(trackInfoAlbum);
                            trackInfoAlbumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (trackInfoAlbumView != null)
                            trackInfoAlbumView.setVisibility(View.GONE);
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView trackInfoYearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);

                        if (trackInfoYearView != null) {
                            trackInfoYearView.setText(trackInfoYear);
                            trackInfoYearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (trackInfoYearView != null)
                            trackInfoYearView.setVisibility(View.GONE);
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView trackInfoShoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);

                        if (trackInfoShoutcastView != null) {
                            trackInfoShoutcastView.setText(trackInfoShoutcast);
                            trackInfoShoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (trackInfoShoutcastView != null)
                            trackInfoShoutcastView.setVisibility(View.GONE);
                    }

                    View descHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView trackInfoDescriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.VISIBLE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.VISIBLE);

                        if (trackInfoDescriptionView != null) {
                            trackInfoDescriptionView.setText(trackInfoDescription);
                            trackInfoDescriptionView.setVisibility(View.VISIBLE);

                            // assign the saved scroll
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the saved scroll is applied after the dialog's layout.
                                scrollView.post(new Audio83055ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.GONE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.GONE);
                        if (trackInfoDescriptionView != null)
                            trackInfoDescriptionView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3: {
                AudioItem item = trackInfoItem;
                if (item != null) {
                    // Live streams go to RemoteInfoTask with their URI, assets are opened from the
                    // app's assets, and other items go to MetadataExtractTask with their URI; each
                    // task is kept in trackInfoTask so onDestroy can cancel it.
                    if (item.getType().isLiveStream()) {    // is streaming
                        trackInfoItem = item;
                        Audio83055StreamInfoCallback httpCallback = new Audio83055StreamInfoCallback(this, item);
                        RemoteInfoTask callback = new RemoteInfoTask(httpCallback);

                        trackInfoTask = callback;
                        callback.execute(new String[]{item.getUri()});
                    } else {
                        trackInfoItem = item;
                        Audio83055TrackInfoCallback tInfoCallback = new Audio83055TrackInfoCallback(this, item);

                        if (item.isAsset()) {
                            AssetInfoTask assetCallback = new AssetInfoTask(tInfoCallback);
                            trackInfoTask = assetCallback;
                            try {
                                String fileName = item.getUri();
                                // Assets live under the playlist's folder when one is set. For
                                // example, folder "f" and URI "a.mp3" open "f/a.mp3". Without a
                                // playlist the URI is opened as is.
                                String folderName = (playlist != null) ? playlist.getFolder() : null;
                                if (folderName != null && !"".equals(folderName)) {
                                    fileName = folderName + "/" + fileName;
                                }
                                assetCallback.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                            } catch (IOException e) {
                                // A missing asset clears the lookup and posts
                                // Audio83055TrackInfoRunnable for the item instead.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audio83055TrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            // download the file
                            MetadataExtractTask downloadTask = new MetadataExtractTask(tInfoCallback);
                            trackInfoTask = downloadTask;
                            downloadTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no item to look up, an error toast is posted instead.
                    if (handler != null) {
                        handler.post(new Audio83055TrackInfoErrorToast(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * Each time the menu opens, it checks the submenu entries that match the stored modes; any
     * order other than SEQUENTIAL checks shuffle on, and an unknown repeat mode checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                PlayOrder newShuffle = getShuffleMode();
                MenuItem mnuItem = submenu.findItem(newShuffle == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (mnuItem != null) {
                    mnuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                int repeatId = R.id.repeat_mode_off;
                RepeatMode newRepeat = getRepeatMode();
                switch(newRepeat) {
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

                MenuItem mnuItem = submenu.findItem(repeatId);
                if (mnuItem != null) {
                    mnuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For a manager-backed playlist, the manager's stored status decides: EXPANDED starts a
        // new expansion, SAVED reloads with the 24-hour maximum age, and any other status does
        // nothing.
        if (startingUpPlaylistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83055_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView view = this.getListView();
            view.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state also stays in the field, so onResume applies it if the activity resumes
        // without being recreated.
        listState = this.getListView().onSaveInstanceState();  // retain place in list
        outState.putParcelable("listState", listState);
        // Stored only while a lookup is pending; onCreate treats its presence as a track-info
        // dialog to bring back.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll is read from the live view only while the dialog shows results.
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
        outState.putBoolean("NeedRefreshAction", shouldShowRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", startingUpPlaylistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityHelper.updateActionBar(this.getSupportActionBar(), themeStyle);
        playbackSource = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first is still pending. onStop resets it
        // when it releases the binding.
        if (! serviceConnected && ! bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START",
                    null, this, AudioService.class);
            audioIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound the same way, with its own pair of flags.
        if (!cacheServiceConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // register broadcast receivers
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only while its field is null; onStop
            // unregisters it and sets the field back to null, so each start registers it once.
            IntentFilter audioFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio83055$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83055$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                this.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio83055$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                this.registerReceiver(playlistReceiver, filter);
        }

        // Runs now in case the service is already bound; if it is not, the bar is simply disabled.
        this.updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (startingUpPlaylistExpandable) {
            // The manager-backed playlist is saved unless the manager is already saving or
            // expanding.
            if (! Audio83055_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds even when only a request is pending and no connection has arrived; both flags
        // are cleared so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            this.unbindService(this.audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceConnected || cacheBindRequested) {
            this.unbindService(this.cacheConnection);
            cacheServiceConnected = false;
            cacheBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so that after the next start, setTrackTitle and updateSeekBar look
        // them up again.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressPending, so no spinner is left pending across the stop.
        this.hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }
}
