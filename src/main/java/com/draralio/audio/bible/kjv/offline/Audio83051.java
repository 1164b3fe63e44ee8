/*
 * Shows one fixed audio playlist as a list with playback controls and drives an AudioService to
 * play it. onCreate builds the playlist from resource arrays or, when it is expandable, asks
 * Audio83051_PlaylistManager to load it and, failing that, to expand it; the results return
 * through PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers, which onStop unbinds and unregisters. Buttons, rows and menus set this playlist on
 * the service and send it intents, and AudioServiceReceiver redraws the controls from its
 * broadcasts. Shuffle and repeat modes live in shared preferences.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Audio83051 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog. DIALOG_ABOUT matches the
     * showDialog(0) call that ActivityHelper.handleOptionsItem makes for the about item, so that
     * entry of the default menu opens the dialog AboutDialogFactory builds here.
     */
    private static final int DIALOG_ABOUT = 0;
    /**
     * DIALOG_GETTING_TRACK_INFO is the progress dialog whose preparation starts the metadata fetch
     * for trackInfoItem; DIALOG_TRACK_INFO is the details dialog that onPrepareDialog fills from
     * the trackInfo fields.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. onCreate and onRestart pass it to
     * loadPlaylist as the maximum age; onCreate passes 0 instead when track info has to be
     * restored.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    // Context menu group ids.
    private static final int GROUP_RINGTONE = 1;
    /**
     * The group id chooses the action in onContextItemSelected, while the item id carries the list
     * row the menu was opened on, so each menu item encodes both the action and its target.
     */
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    /**
     * The cache groups work on the row's item through the bound cacheService or, when it is not
     * bound, through an intent to AudioCacheService carrying the item's URI; cancelling has no
     * intent path and needs the bound service.
     */
    private static final int GROUP_CACHE_AUTO_PLAY = 11;
    private static final int GROUP_CACHE_DOWNLOAD = 12;
    private static final int GROUP_CACHE_CANCEL = 13;
    /**
     * PLAY and PLAY_MAYBE both end in playTrack for the row's playlist index.
     */
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAY_MAYBE = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESTART = 18;
    private static final int GROUP_CACHE_DELETE = 19;

    private ImageView artwork = null;

    /**
     * Found lazily by setTrackTitle. playTrack and onStop set it back to null, and
     * updatePlaybackUi takes null as the cue to reload the title from the service, after which
     * setTrackTitle finds the view again.
     */
    private TextView trackTitle = null;

    private ImageButton playButton = null;

    private ImageButton pauseButton = null;

    /**
     * Package-visible so the receivers can update it. updatePlaybackUi looks it up again on every
     * call and onStop clears it, so other code checks it for null before use.
     */
    SeekBar seekBar = null;
    /**
     * The elapsed-time view, R.id.time_current. setCurrentTime finds it lazily and writes it, and
     * the receivers make it visible whenever they stop the blink timer.
     */
    TextView blinkView = null;

    private TextView timeTotal = null;


    /**
     * Position of this class's simple name in R.array.activity_000_classes, or -1 when it is not
     * listed. It selects the action bar title and, through ActivityHelper.getAppTitle, the title
     * used in share text when there is no track text; -1 falls back to the app name.
     */
    int themeIndex = -1;    
    private static boolean showTrackInfoHelp = true;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    /**
     * Null while no service is attached and after onDestroy; methods here check it directly or
     * through isPlayingPlaylist before calling it.
     */
    AudioService audioService = null;
    private Audio83051$AudioServiceReceiver audioServiceReceiver = null;
    /**
     * Null while the cache service is not attached; isCached then reports false and the cache menu
     * actions fall back to intents.
     */
    AudioCacheService cacheService = null;
    private Audio83051$PlaylistManagerReceiver playlistManagerReceiver = null;
    private Audio83051$SetRingtoneReceiver setRingtoneReceiver = null;
    /**
     * Both are passed to bindService in onStart, the player one also in playTrack, and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new Audio83051PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Audio83051CacheConnection(this);
    

    /**
     * The last text passed to setTrackTitle, kept even when no title view exists.
     * onSaveInstanceState saves it, onCreate restores it, and AudioServiceReceiver compares it
     * with the no_track string.
     */
    String statusText = null;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * serviceBound and cacheBindRequested belong to the cache connection; serviceConnected and
     * serviceBindRequested belong to the player connection. A request flag keeps onStart and
     * playTrack from binding a second time. onStop unbinds when either flag of a pair is set and
     * then clears both, so the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean cacheBindRequested = false;
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    /**
     * This screen's list. The service can hold another playlist, and isPlayingPlaylist decides
     * whether the controls describe this one. PlaylistManagerReceiver replaces it when a load or
     * an expansion finishes.
     */
    Playlist playlist = null;
    /**
     * When true, the next updateListView that finds both a playlist and a service may start track
     * 0 and then resets the flag; onCreate sets it to false.
     */
    boolean pendingListSync = false;
    /**
     * needRefreshAction keeps the refresh item in the options menu. refreshProgressPending records
     * a spinner request made before that item existed, so onCreateOptionsMenu can start the
     * spinner later; both are saved across recreation.
     */
    private boolean needRefreshAction = false;
    private boolean refreshProgressPending = false;
    private MenuItem refreshMenuItem = null;
    
    /**
     * True when Playlist.isExpandable reports that the resource tracks need expanding. Then the
     * list comes from the manager service, onRestart may refresh it and onStop saves it; otherwise
     * onCreate builds it directly.
     */
    private boolean playlistExpandable = false;
    PlaylistTask expandTask = null;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig = false;
    /**
     * These three flags gate the ringtone, notification sound and alarm sound entries, both when
     * onCreateContextMenu builds them and when onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    /**
     * shareEnabled gates the context-menu share entry; shareMenuEnabled keeps or removes the share
     * item of the options menu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Offset between list rows and playlist indexes: a row plus the offset gives the index, and an
     * index minus the offset gives the row. With the initial 0, row 4 is playlist index 4, and
     * current index 7 selects row 7.
     */
    private int listOffset = 0;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
     * it is cleared.
     */
    private Parcelable listState = null;
    
    boolean blinkOn = false;
    
    /**
     * Posts the track-info runnables from onPrepareDialog, so they run after preparation has
     * returned.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Repeating timer running Audio83051BlinkRunnable. The receivers start it when the service
     * pauses on this list and stop it, leaving the elapsed time visible, on play, stop and
     * prepare; onDestroy stops it as well.
     */
    RepeatingTimer progressHelper = new RepeatingTimer(new Audio83051BlinkRunnable(this));
    
    /**
     * Posted on the seek bar one second ahead by updatePlaybackUi while the service plays.
     */
    Runnable positionUpdater = new Audio83051ProgressUpdater(this);
    
    /**
     * The running track-info task, kept so onDestroy can cancel it.
     */
    Cancelable loadTask = null;
    
    /**
     * Track-info dialog state. onSaveInstanceState writes these fields and onCreate reads them
     * back, so the dialog contents and a pending fetch survive recreation.
     */
    boolean showingTrackInfo = false;
    AudioItem trackInfoItem = null;
    String trackInfoTitle = null;
    String trackInfoAlbum = null;
    String trackInfoArtist = null;
    String trackInfoYear = null;
    String trackInfoShoutcast = null;
    String trackInfoDescription = null;

    /**
     * Scroll offset of the track-info dialog's scroll view, saved only while the dialog shows.
     */
    int trackInfoScrollY = 0;
    private View trackInfoView = null;
    /**
     * The cache-check task in flight. refreshViews cancels it before starting a new one, and
     * onStop cancels and clears it, so at most one started from here runs at a time.
     */
    private CacheCheckTask pendingTask = null;
        
    
    /**
     * Builds the share text for one item: "title (artist, album, year) path", wrapped in the
     * listening_to string. Empty parts and their commas are dropped. The parentheses appear only
     * when at least one of artist, album or year is non-empty; for example, title "T", no artist,
     * album "B" and year "Y" give "T (B, Y)". With no title, the path alone is used and the
     * metadata is ignored. An empty description, as for a null item, gives "" so the caller falls
     * back to the app title.
     */
    private String buildNowPlayingText(final AudioItem 
    		item)
    {
        String nowPlaying = "";
        if (item != null)
        {
            nowPlaying = item.getTitle();
            if ((nowPlaying != null) &&
                    (nowPlaying.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasArtist || hasAlbum || hasYear)
                {
                    nowPlaying += " (";
                    if (hasArtist)
                    {
                        nowPlaying += artist;
                        if (hasAlbum)
                        {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        nowPlaying += album;
                        if (hasYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // The path follows the metadata after a space, so title "T", album "B" and a shown
                // path "p" give "T (B) p"; with no artist, album or year the result is "T p".
                if (item.shouldShowUri())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
            else
            {
                String path = item.getUri();
                if ((path != null) &&
                        (path.length() > 0))
                {
                    nowPlaying = item.getUri();
                }
                else
                {
                    nowPlaying = "";
                }
            }
        }
        // listening_to is a format string that takes the built text as its argument. An empty
        // result is returned as "" without formatting, which callers take as the cue for the
        // app-title fallback.
        String result = nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
        return result;
    } // end buildNowPlayingText()

    /**
     * Checks run in order: storage mounted, playlist present, item found, item not a live stream
     * and, for the ringtone type, a phone radio. The first failure shows a long toast. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
     * its outcome comes back through SetRingtoneReceiver.
     */
    private void setAsRingtone(final int position, final int type)
    {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                // isValidIndex keeps an out-of-range position from reaching getItem; such a position
                // ends in the "could not get selected item" toast.
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }
                if (item != null)
                {
                    if (item.getType().isLiveStream())
                    {
                        Toast.makeText(
                                this, 
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                                Toast.LENGTH_LONG).
                                show();
                    }
                    else if (!hasTelephony() &&
                            type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(
                                this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).
                                show();
                    }
                    else
                    {                        
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(
                            this, 
                            R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG).
                            show();
                }
            }
            else
            {
                Toast.makeText(
                        this, 
                        R.string.error_no_playlist, 
                        Toast.LENGTH_LONG).
                        show();
            }
        }
        else
        {
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
                    Toast.LENGTH_LONG).
                    show();
        }
    } // end setAsRingtone

    
    /**
     * Asks the manager service to read Audio83051_playlist.json, passing maxAge in milliseconds:
     * onCreate passes 0 when track info must be restored and one day otherwise. The answer returns
     * to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAge)
    {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.action.LOAD",
                null,
                this,
                Audio83051_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83051_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);        
    } // end loadPlaylist()

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * scroll spot that savePlaylistPosition wrote to the activity's preferences. A pending sync
     * with the service is resolved last, after the list shows the new playlist.
     */
    void updateListView(final ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio83051));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Both values come from savePlaylistPosition; with nothing stored, the list goes
                // to row 0 at offset 0.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            if (pendingListSync &&
                    (playlist != null) &&
                    (audioService != null))
            {
                boolean serviceMatchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service is playing anything, or is paused on a different
                // playlist; a service paused on this same list, or stopped, is left alone. The
                // flag is then cleared, so this happens at most once per request.
                if (audioService.isPlaying() ||
                        (audioService.isPaused() &&
                                !serviceMatchesPlaylist))
                {
                    playTrack(0);
                }
                pendingListSync = false;
            }
        }
    }
    
    /**
     * Any order other than SHUFFLE shows the shuffle-off icon; a missing indicator view skips the
     * update.
     */
    void updateShuffleIcon(final PlayOrder shuffleMode)
    {
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                	shuffleIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                	shuffleIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                	shuffleIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
        
    /**
     * Sets the order on the screen list and on the service's list, shuffling each where needed,
     * updates the icon and stores PLAYLIST_MODE for getShuffleMode. The toast appears only for a
     * non-empty text, and the options menu passes null to stay silent.
     */
    private void setShuffleMode(final PlayOrder newMode, final String textOfShuffle)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE)
            {
                // The service's list is shuffled only when its order differs from the screen
                // list's, so a service list already in the screen list's freshly shuffled order
                // keeps it. Without a screen list, the service's list is shuffled.
                if ((playlist == null) ||
                        !servicePlaylist.hasSameOrder(playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIcon(newMode);
        // The same preferences file serves getShuffleMode and getRepeatMode.
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((textOfShuffle != null) &&
                (textOfShuffle.length() > 0))
        {
            showToast(textOfShuffle);
        }
    } // end setShuffleMode
    
    /**
     * Maps each repeat mode to its indicator icon; a mode outside the three listed shows
     * repeat-off.
     */
    void updateRepeatIcon(final RepeatMode repeatMode)
    {
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            switch (repeatMode)
            {
                case OFF:
                	repeatIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                	repeatIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                	repeatIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                	repeatIcon.setImageDrawable(getResources().getDrawable(com.draralio.audio.bible.kjv.offline.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    
    /**
     * Pushes the mode to the service and to the screen list, redraws the icon and stores
     * REPEAT_MODE for getRepeatMode. The toast appears only for a non-empty text.
     */
    private void setRepeatMode(final RepeatMode newMode, final String textOfRepeat)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(newMode);
        }
        updateRepeatIcon(newMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((textOfRepeat != null) &&
                (textOfRepeat.length() > 0))
        {
            showToast(textOfRepeat);
        }        
    }

    /**
     * One Toast is made lazily and reused, so repeated presses change the text of the same toast.
     */
    private void showToast(final String buttonText)
    {
        if ((buttonText != null) &&
                (buttonText.length() > 0))
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this,
                        "",
                        Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(buttonText);
                statusToast.show();
            }
        }
    }
    
    /**
     * Play and pause buttons are shown one at a time. Pause shows only when isPlaying is true and
     * the service holds this playlist, so a service playing another list still shows play here.
     */
    void updatePlayPauseButtons(final boolean isPlaying)
    {
        boolean showPauseButton = (isPlaying && isPlayingPlaylist()); 
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPauseButton)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPauseButton)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns whether the cache service holds a local copy of the given track.
    boolean isCached(final String path)
    {
        // False without a cache service or with a null or empty path; otherwise it depends on
        // whether a file exists at the path the cache service gives for this track.
        return (cacheService != null) &&
                (path != null) &&
                (path.length() > 0) &&
                new File(cacheService.getFilePath(path)).exists();
    }
    
    /**
     * Makes index the screen list's current track, hands the list to the service, turns autoplay
     * off and sends the play action with TRACK_INDEX. If the service is not connected, it is also
     * bound with that intent; otherwise the controls redraw at once. Nothing is sent while no
     * service is attached.
     */
    private void playTrack(final int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        ListAdapter adapter = getListAdapter();
        // The adapter must already exist, which updateListView ensures, and index must be a valid
        // row of it.
        AudioItem item = (AudioItem)adapter.getItem(index);
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
                startService(intent);
                // Cleared so updatePlaybackUi reloads the title from the service.
                trackTitle = null;
                if (!serviceConnected)
                {
                    // The request flag is set before binding, so onStart does not bind a second
                    // time.
                    serviceBindRequested = true;
                    bindService(intent,
                            playerConnection,
                            BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }
            }
        } 
    } // end playTrack()

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(final Playlist loadedPlaylist)
    {
        if ((audioService != null) &&
                (loadedPlaylist != null))
        {
            Playlist serviceCurrent = audioService.getPlaylist();
            if (serviceCurrent != null)
            {
                // When the service's list is identical to the screen's list, the loaded list keeps
                // its own index and only the state is copied.
                boolean isEqual = serviceCurrent.isIdentical(playlist);
                if (!isEqual)
                {
                    boolean isIsSameTrack = serviceCurrent.isSamePlaylist(loadedPlaylist);
                    if (!isIsSameTrack)
                    {
                        // The service is on another playlist, so it keeps its own list and nothing
                        // is handed over.
                        return;
                    }
                    // Example: the service plays item X at index 3, but the loaded list holds X at
                    // index 5. Index 3 fails the check, indexOf finds 5, and the loaded list
                    // selects 5.
                    int index = serviceCurrent.getCurrentIndex();
                    // -1 means no selection. The service's index is trusted only while it points
                    // at the item being played in the loaded playlist; otherwise the loaded
                    // playlist is searched for that item, first by item and then by path.
                    if ((index == -1) ||
                            !AudioItem.isSameItem(loadedPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        index = -1;
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }                                                    
                        }
                    }
                    // isValidIndex rejects -1 and out-of-range results, so an unmatched track keeps
                    // the loaded playlist's own index.
                    if (loadedPlaylist.isValidIndex(index))
                    {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                } // end if !equals()
                // The loaded list takes the service's PlaybackState.
                loadedPlaylist.setState(
                        audioService.getState());                            
            } // end if (serviceCurrent != null)
            // Also reached when the service holds no playlist; the loaded list is then handed over
            // unchanged.
            audioService.setPlaylist(loadedPlaylist);
            audioService.reset();
        }
    } // end syncServicePlaylist()
    
    /**
     * The total-time view is found lazily and skipped when absent.
     */
    private void setTotalTime(final String text)
    {
        if (timeTotal == null)
        {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null)
        {
            timeTotal.setText(text);
        }
    }

    /**
     * Names the RingtoneManager type for toasts. Any other type throws IllegalArgumentException,
     * and onContextItemSelected passes setAsRingtone only the three RingtoneManager constants.
     */
    private String getRingtoneTypeName(final int type)
    {
        String name = "";
        switch (type)
        {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    } // end getRingtoneTypeName()

    /**
     * Found lazily; the receivers write the elapsed time through here.
     */
    void setCurrentTime(final String text)
    {
        if (blinkView == null)
        {
            blinkView = (TextView)findViewById(R.id.time_current);
        }
        if (blinkView != null)
        {
            blinkView.setText(text);
        }
    }
    
    final void setTrackTitle(final String text)
    {
        // Stored first, so the text is kept and saved even when the title view is not yet found.
        statusText = text;
        if (trackTitle == null)
        {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null)
        {
            trackTitle.setText(text);
        }
    }

    /**
     * Builds a skeleton playlist with path, source, modes and owner but no tracks and stores it as
     * the manager's current playlist. The manager is then asked to expand it from the four
     * resource arrays and save it to Audio83051_playlist.json. The spinner runs until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the builder returns null, a toast appears
     * and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio83051_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        // This local shadows the field, which keeps the old list until PlaylistManagerReceiver
        // assigns the expanded one.
        Playlist playlist = expander.setPath("Audio83051/playlist_513004_530702_83051").
                setSource(PlaylistSource.AUTOMATIC).
                setPlayOrder(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        if (playlist != null)
        {
            Audio83051_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83051_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83051_track_titles);            
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83051_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83051_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83051_playlist.json");
            // The manager itself is asked to save the expanded list.
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            // The spinner waits in refreshProgressPending if the options menu does not exist yet.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(
                    this, 
                    R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).
                    show();
            updateListView(getListView());
        }
    } // end expandPlaylist()
    
    /**
     * The stored REPEAT_MODE wins and defaults to OFF; the playlist and the service are consulted
     * only if getSharedPreferences returns null. The stored text must be a RepeatMode name, as
     * setRepeatMode writes it, or valueOf throws.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE",
                            RepeatMode.OFF.name())); 
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }        
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    } // end getRepeatMode()

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; setShuffleMode
     * writes the value as a PlayOrder name.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.AudioActivity", 
                MODE_PRIVATE);
        if (prefs != null)
        {
            playOrder = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE",
                            PlayOrder.SEQUENTIAL.name())); 
        }
        if (playOrder == null)
        {
            if (playlist != null)
            {
                playOrder = playlist.getPlayOrder();
            }        
            else if (audioService != null)
            {
                playOrder = audioService.getPlayOrder();
            }
            else
            {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    } // getShuffleMode()

    /**
     * Stores the first visible row and its top edge in pixels, negative when the row is partly
     * scrolled off, for updateListView to restore. An empty list stores a top of 0. With a
     * playlist it also stores the playlist's state name and current index.
     */
    private void savePlaylistPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    
    /**
     * True only with both a service and a screen list, and when isSamePlaylist matches the screen
     * list with the service's list.
     */
    final boolean isPlayingPlaylist()
    {
        boolean result = ((audioService != null) &&
                ((playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist())));
        return result;
    } // end isPlayingPlaylist()
    
    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews()
    {
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
        }
        pendingTask = new CacheCheckTask();
        pendingTask.audio = this;
        pendingTask.execute();
    }
    
    private boolean hasTelephony()
    {
        // Assumes a phone when there is no TelephonyManager; only PHONE_TYPE_NONE counts as no
        // phone.
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    } // end hasTelephony()
    
    /**
     * Share text comes first from a prepared service's now-playing text, even for another
     * playlist, with the item path appended when the item asks for it. Next comes the screen
     * list's current item through buildNowPlayingText, and last the app title. Example: no
     * prepared service and current index -1 give listening_to with the title at themeIndex.
     */
    private Intent buildShareIntent()
    {
        String nowPlaying = "";
        if ((audioService != null) &&
                audioService.isPrepared())
        {
            String serviceTrack = audioService.getNowPlayingText();
            if ((serviceTrack != null) &&
                    (serviceTrack.length() > 0) &&
                    !serviceTrack.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, serviceTrack);
            }
            AudioItem serviceItem = audioService.getCurrentItem();
            if ((serviceItem != null) &&
                    (serviceItem.shouldShowUri()))
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }
                nowPlaying += serviceItem.getUri();
            }
        }
        else if (playlist != null)
        {
            int listIndex = playlist.getCurrentIndex();
            // -1 means no current track, which leaves the text empty for the app-title fallback.
            if (listIndex != -1)
            {
                AudioItem listItem = playlist.getCurrentItem();
                nowPlaying = buildNowPlayingText(listItem);
            }
        }
        if (nowPlaying.length() == 0)
        {
            nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));                
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        
        return intent;
    } // end buildShareIntent()
    
    /**
     * The refresh item exists only after onCreateOptionsMenu; until then the request is kept in
     * refreshProgressPending and applied there.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else
        {
            refreshProgressPending = true;
        }
    }
    
    /**
     * Clears the spinner and drops a pending request, so onCreateOptionsMenu does not restart it.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Looks up the seek bar afresh and enables it only when the service holds this playlist. With
     * a prepared service, it sets the maximum from the duration and shows position and total time,
     * where -1 reads as 0:00. While playing, it keeps one positionUpdater post pending one second
     * ahead. It then attaches a seek listener and matches the play/pause buttons.
     */
    final void updatePlaybackUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if ((audioService != null) &&
                    isPlayingPlaylist())
            
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view, left by playTrack or onStop, marks the title as stale, so
                    // it is reloaded from the service; setTrackTitle then finds the view again.
                    if (trackTitle == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    int progress = 0;
                    String currentTime = "0:00";
                    if (currentPosition != -1)
                    {
                        progress = currentPosition;
                        currentTime = TimeFormatter.format(progress);
                    }
                    seekBar.setProgress(progress);
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    String totalTime = "0:00";
                    if (duration != -1)
                    {
                        totalTime = TimeFormatter.format(duration);
                    }
                    setTotalTime(totalTime);
                    if (audioService.isPlaying())
                    {
                        // Removing the earlier post first keeps a single update pending however
                        // often this runs.
                        seekBar.removeCallbacks(positionUpdater);
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                }
                else
                {
                    // An unprepared service has no duration yet, so only the progress is zeroed.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio83051SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // A service on another playlist, or no service, leaves the seek bar disabled so it
                // cannot move that playback.
                seekBar.setEnabled(false);
            }
        }
    } // end updatePlaybackUi()

    final void savePlaylist()
    {
        // The intent names only the file; the playlist itself goes through the manager's static
        // current-playlist slot, which is set just before the service is started.
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.action.SAVE",
            null,
            this,
            Audio83051_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83051_playlist.json");
        Audio83051_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    } // end savePlaylist()
    
    @Override
    protected void onActivityResult(final int requestCode, 
            final int resultCode,
            final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    } // end onActivityResult()

    @Override
    public void onBackPressed()
    {
        // LifecycleHelper sees the back press before the activity handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this list to the service and plays its current track, or index 0 without a list;
     * pause and stop go straight to the service. Previous and next go to the service when it plays
     * this list, otherwise they only move the screen list's selection and redraw the rows. The
     * mode boxes toggle shuffle and cycle repeat through OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF, each with a toast.
     */
    @Override
    public void onClick(final View selectedView)
    {
        if (selectedView != null)
        {
            final int viewId = selectedView.getId();
            if (viewId == R.id.play)
            {
                // Play does not bind the service; without one attached, the press has no effect.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);                        
                    audioService.reset();
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                	
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // isPlayingPlaylist also ensures audioService is non-null before it is used.
                if (isPlayingPlaylist())
                {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(
                            this, 
                            R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).
                            show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    // MANUAL marks this as the user's step rather than the end of a track.
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(
                            this, 
                            R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).
                            show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE from the stored mode, not from the
                // playlist.
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Example: a stored ONE_TRACK becomes ALL_TRACKS and shows the repeating_all_songs
                // toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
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
    } // end onClick()

    /**
     * The menu item id is the adapter row set by onCreateContextMenu, listOffset turns it into a
     * playlist index, and the group picks the action. An id of -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        boolean result = true;
        final int itemId = item.getItemId();
        if (itemId != -1)
        {
            final int trackPosition = listOffset + itemId;
            final int itemGroupId = item.getGroupId();
            switch (itemGroupId)
            {     
                case GROUP_CACHE_DELETE:
                    if (playlist != null)
                    {
                        // No range check here; onCreateContextMenu builds entries only for a valid
                        // index.
                        AudioItem audioItem = playlist.getItem(trackPosition);
                        if (audioItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                    audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case GROUP_CACHE_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackPosition);
                        if (audioItem != null)
                        {
                            // Only downloadable items that are not live streams are fetched. The
                            // last download argument and the AUTOPLAY extra are false here and
                            // true for the auto-play group.
                            if ((audioItem.isDownloadable()) && 
                                    !audioItem.getType().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(audioItem.getUri(),
                                    		false,
                                            false);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                    		false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CACHE_AUTO_PLAY:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackPosition);
                        if (audioItem != null)
                        {
                            if ((audioItem.isDownloadable()) &&
                            		!audioItem.getType().isLiveStream()) 
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(audioItem.getUri(),
                                    		false,
                                            true);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
                                    		true);
                                    startService(intent);
                                }
                            }
                        }
                    }                    
                    break;
                // Cancelling needs a bound cache service; there is no intent fallback.
                case GROUP_CACHE_CANCEL:
                    if (playlist != null)
                    {
                        if (cacheService != null)
                        {
                            AudioItem audioItem = playlist.getItem(trackPosition);
                            if (audioItem != null)
                            {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }                                        
                    break;
                case GROUP_PLAY:
                    playTrack(trackPosition);
                    break;
                case GROUP_PLAY_MAYBE:
                    playTrack(trackPosition);
                    break;
                // Pause and stop act only when the service holds this list and the row is its
                // current track; the service is reset with autoplay off before the action is sent.
                case GROUP_PAUSE:
                    boolean isPlaying = false;
                    if ((audioService != null) &&
                            (playlist != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackPosition))
                    {
                        isPlaying = true;
                    }
                    if (isPlaying)
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(pauseIntent);
                    }
                    break;
                case GROUP_STOP:
                    isPlaying = false;
                    if ((audioService != null) &&
                            (playlist != null) &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackPosition))
                    {
                        isPlaying = true;
                    }
                    if (isPlaying)
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(stopIntent);
                    }
                    break;
                // For the current track, the service seeks to 0 and the cache service's saved
                // progress for the track is zeroed. For another track, only that saved progress is
                // zeroed, when a cache service is attached. The rows redraw when anything changed.
                case GROUP_RESTART:
                    isPlaying = false;
                    boolean needsRefresh = false;
                    if ((audioService != null) &&
                            (playlist != null))
                    {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(trackPosition))
                        {
                            isPlaying = true;
                        }
                        if (isPlaying)
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            needsRefresh = true;
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getItemUri(trackPosition), 0);
                            }
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(trackPosition), 0);
                            needsRefresh = true;
                        }
                        if (needsRefresh)
                        {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // The enable flags are checked again here as well as when onCreateContextMenu adds
                // the entries.
                case GROUP_RINGTONE:
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(trackPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled)
                    {
                        setAsRingtone(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM_SOUND:
                    if (alarmSoundEnabled)
                    {
                        setAsRingtone(trackPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the chosen row's text, falling back to listening_to with the app title at
                // themeIndex when the item yields none.
                case GROUP_SHARE:
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem currentItem = playlist.getItem(trackPosition);
                            if (currentItem != null)
                            {
                                String sb = buildNowPlayingText(currentItem);
                                if (sb.length() == 0)
                                {
                                sb = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex)); 
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, sb);                                
                            }
                            else
                            {
                                Toast.makeText(
                                        this, 
                                        R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).
                                        show();
                            }
                        }
                        else
                        {
                            Toast.makeText(
                                    this, 
                                    R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG).
                                    show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only the item is remembered here; showing the progress dialog runs
                // onPrepareDialog, which starts the fetch.
                case GROUP_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem currentItem = playlist.getItem(trackPosition);
                        if (currentItem != null)
                        {
                            currentItem.getType().isLiveStream();
                            trackInfoItem = currentItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            } // end switch
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    } // end onContextItemSelected()

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Layout, controls and action bar are set up before the playlist, since updateListView and
        // the control helpers look these views up.
        setContentView(R.layout.audio_list);
        
        // The controls are inflated from a stub before any of their views are looked up below.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the ids from their own layout, which
            // the findViewById lookups below rely on.
            musicControls.setInflatedId(View.NO_ID);
            View inflatedView = musicControls.inflate();
            if (inflatedView == null)
            {
                // A stub that yields no view is hidden.
                musicControls.setVisibility(View.GONE);
            }
            else
            {             
                TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // Just use the default color.
                    }
                }
            }
        } 
        
        // The buttons and mode boxes all report to onClick.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }

        // Computed only while unknown, from the class's position in the dashboard's class list.
        if (themeIndex == -1)
        {
        	themeIndex = ActivityHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The screen is not treated as root; Up is shown when themeHelper allows it for the
            // "classic" setting.
            ActivityHelper.setupActionBar(
                    actionBar,
                    false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        View frost = findViewById(com.draralio.audio.bible.kjv.offline.R.id.background_frosting);
        if (frost != null)
        {
        	frost.setBackgroundColor(0x7F333333);
        }
        
        // A saved track-info item means a fetch was under way; with the dialog showing or such a
        // fetch pending, the playlist is loaded with a maximum age of 0.
        boolean shouldStartLoad = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
            {
                shouldStartLoad = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); 
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // Restored so the refresh item and its spinner come back after recreation.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingListSync = false;
        // If the manager is already loading or expanding, no new request is sent: the result
        // reaches the receivers registered in onStart, and only the expandable and refresh flags
        // and the spinner are restored here.
        boolean loadingOrExpanding = Audio83051_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding)
        {
            // Expandable tracks come through the manager, with the refresh item kept so the user
            // can expand again; otherwise the list is built right here from the resource arrays
            // and shown.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83051_track_types,
                    R.array.Audio83051_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge = MILLIS_PER_DAY;
                if (showingTrackInfo || shouldStartLoad)
                {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else
            {
                // The direct build sets the tracks from the four resource arrays, unlike
                // expandPlaylist's skeleton.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Audio83051/playlist_513004_530702_83051").
                        setTracks(this,
                            R.array.Audio83051_track_files,
                            R.array.Audio83051_track_titles,
                            R.array.Audio83051_track_descriptions,
                            R.array.Audio83051_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlayOrder(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
                
                updateListView(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83051_track_types,
                        R.array.Audio83051_track_files);
                // Without saved state, the refresh item follows whether the tracks are expandable.
                needRefreshAction = playlistExpandable;
            }
            boolean expanding = Audio83051_PlaylistManager.isExpanding(this);
            if (expanding)
            {
                // A running expansion shows the spinner, which waits for the options menu if
                // needed.
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        
        ScreenHelper.applyTo(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();        
        if (display != null)
        {
            // Stays -1 when there is no display.
            displayRotation = display.getRotation();
        }
    } // end onCreate()

    @Override
    public void onCreateContextMenu(final ContextMenu menu, 
            final View v,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // The adapter row plus listOffset gives the playlist index that isValidIndex checks; each
        // entry's id is the adapter row, and onContextItemSelected adds the offset back.
        int trackPosition = adapterMenuInfo.position + listOffset;
        if ((playlist != null) &&
            playlist.isValidIndex(trackPosition))
        {
            String trackTitle = null;
            
            AudioItem audioItem = playlist.getItem(trackPosition); 
            // Track info and the item title as header need a real item; otherwise a generic header
            // is used.
            if (audioItem != null)
            {
                trackTitle = audioItem.getTitle();
                menu.setHeaderTitle(trackTitle);
                menu.add(GROUP_TRACK_INFO, 
                        adapterMenuInfo.position, 
                        0, 
                        R.string.audio_context_menu_track_info); 
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with a phone radio, matching the check
            // in setAsRingtone.
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(GROUP_RINGTONE,
                        adapterMenuInfo.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled)
            {
                menu.add(GROUP_NOTIFICATION_SOUND,
                        adapterMenuInfo.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }                
            if (alarmSoundEnabled)
            {
                menu.add(GROUP_ALARM_SOUND,
                        adapterMenuInfo.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled)
            {
                menu.add(GROUP_SHARE, 
                        adapterMenuInfo.position, 
                        0, 
                        R.string.audio_context_menu_share);
            }
        }            
    } // end onCreateContextMenu()

    /**
     * The activity creates each managed dialog here on first use, and onPrepareDialog fills it
     * each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        Dialog result = null;
        LayoutInflater inflater = null;
        AlertDialog.Builder dialogBuilder = null;
        switch (dialogId)
        {
            case DIALOG_ABOUT:
                result = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialogBuilder = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new Audio83051DismissClickListener(this)).
                        setOnCancelListener(new Audio83051DialogCancelListener(this));
                result = dialogBuilder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));                
                break;
            default:
                result = super.onCreateDialog(dialogId);
                break;

        }
        return result;
    } // end onCreateDialog()

    /**
     * Inflates this screen's items, then the default menu. The share item gets an intent built
     * now, so it carries the track text of the moment the menu is created. The refresh item is
     * kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {            
        	com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
            	ShareActionProvider shareActionProvider = 
            			(ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    // setShareHistoryFileName names the file where the provider keeps its share
                    // history.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The default menu is appended after this screen's items; its Home and about items are
        // handled by ActivityHelper.handleOptionsItem.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed starts now.
            if (refreshProgressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    } // end onCreateOptionsMenu()

    /**
     * Cancels a running track-info fetch, stops the blink timer and drops the service and artwork
     * references, after LifecycleHelper and the superclass have run.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService serviceCopy = audioService;        
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;

        if (progressHelper != null)
        {
            progressHelper.stop();
        }
        audioService = null;
        if (artwork != null)
        {
            artwork.setImageDrawable(null);
            artwork.setBackgroundDrawable(null);
            artwork = null;
        }
    } // end onDestroy()

    @Override
    protected void onListItemClick(final ListView l,
            final View v,
            final int position,
            final long id)
    {
        // A row tap plays the matching playlist index; a negative index is ignored.
        int trackPosition = listOffset + position;
        if (trackPosition >= 0)
        {
            playTrack(trackPosition); 
        }
        super.onListItemClick(l, v, position, id);
    } // end onListItemClick()

    /**
     * Items this screen does not claim fall to ActivityHelper for Home and about, then to the
     * superclass. The shuffle items leave result false, so after changing the mode they also pass
     * through ActivityHelper, which returns false for them, and reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
            // Stop from the options menu goes to the service whether or not it plays this list,
            // and counts as handled even without a service.
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll spot is saved before re-expanding, so updateListView can restore it
                // when the new list arrives.
                savePlaylistPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
            	// Starts ACTION_SEND with an intent built at the tap, so the text reflects the
            	// current moment.
            	Intent intent = buildShareIntent();
            	startActivity(intent);
                result = true;
                break;
            // Shuffle items change the mode silently, passing no toast text.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items act only when a playlist exists; otherwise they fall through like
                // unknown items.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null)
                {
                    AudioService serviceCopy = audioService;
                    // Only a service holding this playlist supplies a current index.
                    if (isPlayingPlaylist())
                    {
                        currentIndex = serviceCopy.getPlaylist().getCurrentIndex();
                    }
                }
                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1)
                {
                    // Example: current index 7 with listOffset 0 selects row 7.
                    getListView().setSelection(currentIndex - listOffset);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            default:
                break;
        } // end switch
                
        if (!result)
        {
            if (!ActivityHelper.handleOptionsItem(this, item))
            {
                result = super.onOptionsItemSelected(item);
            }
            else
            {
                result = true;
            }
        }
        return result;
    } // end onOptionsItemSelected()

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll spot is saved on each pause, for updateListView to restore.
        savePlaylistPosition();
        retainingConfig = false;
    }

    /**
     * For the track-info dialog, each field fills its text or, when null or empty, hides its
     * heading, line and text. For the progress dialog, preparation starts the fetch for
     * trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(final int dialogId,
            final Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DIALOG_TRACK_INFO)
        {            
            if (showingTrackInfo &&
                    (trackInfoView != null))
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // A null or empty title shows track_has_no_title, while the other fields are
                    // hidden instead.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleView.setText(getString(R.string.track_has_no_title));                        
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description follow one rule: a non-empty
                // value shows its heading, line and text, and anything else hides the three.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);                    
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);                    
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);                    
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);                    
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }                    
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);                    
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);                    
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }                    
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);                    
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);                    
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);                    
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted to run after this preparation has returned.
                            scrollView.post(
                                    new ScrollRunnable(
                                            this,
                                            scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);                    
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The fetcher depends on the item: a live stream goes by URI to RemoteInfoTask, an asset
        // is opened as a file descriptor for AssetInfoTask, and any other item goes by URI to
        // MetadataExtractTask. The task is kept in loadTask so onDestroy can cancel it.
        if (dialogId == DIALOG_GETTING_TRACK_INFO)
        {
            AudioItem currentItem = trackInfoItem;
            if (currentItem != null)
            {
                if (currentItem.getType().isLiveStream())
                {
                    trackInfoItem = currentItem;
                    Audio83051StreamInfoCallback streamCallback = new Audio83051StreamInfoCallback(this, currentItem);
                    RemoteInfoTask task = new RemoteInfoTask(streamCallback);
                    loadTask = task;
                    task.execute(currentItem.getUri());
                }
                else
                {
                    trackInfoItem = currentItem;
                    Audio83051TrackInfoCallback callback = new Audio83051TrackInfoCallback(this, currentItem);
                    if (currentItem.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        loadTask = task;
                        try
                        {
                            String trackPath = currentItem.getUri();
                            // The folder comes from the playlist while one is loaded. A non-empty
                            // folder is prefixed, so folder "f" and path "t.mp3" open "f/t.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                            {
                                trackPath = folder + "/" + trackPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackPath);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the task and item are dropped and
                            // Audio83051TrackInfoRunnable is posted for the item instead.
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new Audio83051TrackInfoRunnable(this, currentItem));
                            }
                        }
                    }
                    else
                    {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        loadTask = task;
                        task.execute(currentItem.getUri());
                    }
                }
            }
            else
            {
                // Without an item, the error runnable is posted so it runs after this method
                // returns.
                if (handler != null)
                {
                    handler.post(new Audio83051TrackInfoErrorRunnable(this));
                }
            }
        }
    } // end onPrepareDialog()

    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes; a mode outside
     * the three listed checks repeat-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu)
    {
        com.actionbarsherlock.view.MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null)
        {
            com.actionbarsherlock.view.SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null)
            {
                com.actionbarsherlock.view.MenuItem enabledShuffleModeItem = shuffleModeMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? 
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on);
                if (enabledShuffleModeItem != null)
                {
                    enabledShuffleModeItem.setChecked(true);
                }
            }
        }
        com.actionbarsherlock.view.MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            com.actionbarsherlock.view.SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null)
            {
                int menuItemId = -1;
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode)
                {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                com.actionbarsherlock.view.MenuItem enabledRepeatModeItem = repeatModeMenu.findItem(menuItemId);
                if (enabledRepeatModeItem != null)
                {
                    enabledRepeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    } // end onPrepareOptionsMenu()

    /**
     * Only an expandable list is refreshed on return: a manager status of EXPANDED expands again,
     * SAVED reloads with a one-day maximum age, and other statuses leave the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83051_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(MILLIS_PER_DAY);
            }
        }
    } // end onRestart()

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    } // end onRestoreInstanceState()

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restores the scroll spot saved with the instance state, then drops it so it is applied
        // once.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is being handed over for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    /**
     * Keys mirror those read back in onCreate and onRestoreInstanceState. GettingTrackInfo is
     * written only for a non-null item, so otherwise onCreate reads null and keeps the one-day
     * load age.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The list's own state is saved too, for onRestoreInstanceState to pass on to onResume.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it shows; otherwise the key is not
        // written and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                int y = scrollView.getScrollY();
                trackInfoScrollY = y;
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum); 
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    } // end onSaveInstanceState()

    /**
     * Binds the player and cache services unless already bound or requested, registers the three
     * receivers if onStop removed them, and redraws the controls.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

    	LifecycleHelper.onStart(this);
        // Refreshes the action bar title from themeIndex when the screen comes back.
        ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlayerType(this);
        
        // Binds the player service with its START action and PLAYER_TYPE 0, unless it is connected
        // or a bind is already pending.
        if (!serviceConnected &&
                !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent(
                    "com.draralio.audio.bible.kjv.offline.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                        
            bindService(intent,
                    playerConnection,
                    BIND_AUTO_CREATE);
        }
        // The cache service is bound without an action under the same kind of guard.
        if (!serviceBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class),
                    cacheConnection,
                    BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when onStop removed them; registerReceiver
        // without a handler delivers their broadcasts on the main thread, where the views can be
        // touched.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83051$AudioServiceReceiver(this);            
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio83051$SetRingtoneReceiver(this);   
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83051$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // With no service connected yet, this leaves the seek bar disabled.
        updatePlaybackUi();
    } // end onStart()

    /**
     * Saves an expandable list, cancels the cache check, unbinds both connections and unregisters
     * the receivers, clearing each flag and field so the next onStart starts fresh.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            // Skipped while the manager is saving or expanding at the time.
            if (!Audio83051_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinding when only a request was made matches onStart and playTrack, which set the
        // request flag at bindService time.
        if (serviceConnected || serviceBindRequested)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (serviceBound || cacheBindRequested)
        {
            unbindService(cacheConnection);
            serviceBound = false;
            cacheBindRequested = false;
        }
        // The three receivers are unregistered and cleared, so broadcasts no longer reach the
        // stopped screen and onStart registers fresh ones.
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these views makes setTrackTitle and updatePlaybackUi look them up again, and
        // makes updatePlaybackUi reload the title from the service.
        trackTitle = null;
        seekBar = null;
        // The spinner is hidden and a pending spinner request dropped.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    } // end onStop()
    
    @Override
    protected void onUserLeaveHint()
    {
        // Nothing to do when the user leaves the activity.
    }
    
}
