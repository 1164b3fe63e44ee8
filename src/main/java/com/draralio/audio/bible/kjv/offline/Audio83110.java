/*
 * Shows one fixed audio playlist with transport, shuffle and repeat controls, driving a playback
 * service and a cache service through bindings and started Intents. The playlist is built from
 * four resource arrays or, when they allow expansion, obtained from Audio83110_PlaylistManager,
 * whose broadcasts the receiver classes apply through package-private fields. Previous, next,
 * seeking and playback broadcasts act only while the service's playlist isSamePlaylist as the one
 * shown; play and row selection first hand it this playlist. Shuffle and repeat modes live in
 * shared preferences and are pushed to both playlists. onCreate requests the playlist; onStart
 * binds and registers receivers; onStop saves, unbinds and unregisters.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onCreate makes this activity the click listener of the play, pause, previous and next buttons
 * and of both indicator boxes; onClick tells them apart by view id.
 */
public class Audio83110 extends SherlockListActivity
    implements View.OnClickListener
{
    
    // Debugging
    private static boolean debugLogging = true;
    
    // Theme defaults
    int themeId = -1;
    
    // Theme helper
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    // Rotation detection
    private int lastRotation = -1;
    
    // Activity state retention
    private boolean retainingConfiguration;
    
    // Audio player helpers
    AudioService audioService;
    /**
     * Non-null only while the cache service is bound. isCached depends on it, and the
     * cancel-download action needs it. The download and delete menu actions fall back to sending
     * an Intent when it is null.
     */
    AudioCacheService audioCacheService;
    /**
     * The playlist this screen shows. The playlist-manager receiver can replace it whole. It is
     * compared with the service's playlist through isSamePlaylist to decide whether controls and
     * broadcasts apply here.
     */
    Playlist playlist;
    boolean cacheServiceConnected = false;
    /**
     * The same connection object is passed to bindService in onStart and playTrack and to
     * unbindService in onStop, because unbinding takes the instance that was bound.
     */
    private ServiceConnection audioServiceConnection = new Audio83110PlaybackServiceConnection(this);
    /**
     * Bound in onStart when neither serviceStarted nor cacheBindRequested is set, and unbound in
     * onStop with the same instance.
     */
    private ServiceConnection cacheServiceConnection = new Audio83110CacheServiceConnection(this);
    
    // Broadcast receivers
    private Audio83110$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart only while its field is null. onStop
     * unregisters and nulls it, so at most one registration of each is live.
     */
    private Audio83110$SetRingtoneReceiver ringtoneReceiver;
    private Audio83110$PlaylistManagerReceiver playlistManagerReceiver;
    
    // Track info task
    Cancelable trackInfoTask;
    
    // Background task, cancelled when the activity stops
    private Audio83110CacheSyncTask loadPlaylistTask;
    
    // Player UI state
    boolean serviceStarted;
    /**
     * Set when the cache bind is issued and cleared in onStop; together with serviceStarted it
     * keeps onStart from binding the cache service twice.
     */
    private boolean cacheBindRequested = false;
    /**
     * onStart and playTrack skip binding while this is set; onStop clears it after unbinding.
     */
    boolean serviceConnected = false;
    /**
     * Records that bindService was issued for the playback service before any connection arrives,
     * so onStart does not bind again; playTrack checks only serviceConnected. onStop unbinds when
     * this or serviceConnected is set.
     */
    private boolean bindRequested = false;
    /**
     * These switches gate both the context-menu entries and the matching actions in
     * onContextItemSelected. The ringtone entry also needs a device with a phone radio.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item gets an action provider with a
     * prepared intent or is removed.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Looked up by setCurrentTime on first use. The state receiver reads it directly and skips its
     * visibility reset while it is still null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. It is saved in
     * onSaveInstanceState and restored in onCreate. The receivers compare it with the no_track
     * text to decide whether to blank the title.
     */
    String statusText;
    /**
     * updatePlayPauseButtons shows one of the play and pause buttons and hides the other, looking
     * each up if it is not yet held.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Fetched again by every updateSeekBar call and nulled in onStop, so code reading it must
     * allow for null.
     */
    SeekBar seekBar;
    private ImageView backgroundView;
    /**
     * Scroll state carried from onRestoreInstanceState to onResume and then cleared, so it is
     * applied only once.
     */
    private Parcelable savedListState;
    /**
     * Exists only after onCreateOptionsMenu has kept the refresh action. showRefreshProgress and
     * hideRefreshProgress swap its action view between a spinner and none.
     */
    private MenuItem refreshMenuItem;
    /**
     * Read again from preferences in every onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so successive shuffle and repeat messages update the same
     * object instead of creating new ones.
     */
    private Toast toast = null;
    
    // Progress indicator
    RepeatingTimer progressUpdater = new RepeatingTimer(new ToggleVisibilityRunnable(this));
    boolean hasPendingUi;
    
    // Track info UI
    private View trackInfoView;
    /**
     * True while the track info dialog is up. When onCreate restores it as true, the playlist load
     * asks for a max age of 0.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info text, captured in onSaveInstanceState only while the dialog
     * is showing, and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item that dialog 3 is fetching info for. It is set before showDialog(3), read in
     * onPrepareDialog to start the fetch, and saved as a Parcelable across recreation. It is
     * cleared on an asset read error and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    
    PlaylistTask playlistLoader;

    // Show the refresh progress once the refresh menu item exists
    private boolean refreshInProgress;
    
    // Menu refresh icon
    private boolean needRefreshAction;
    /**
     * Whether the track arrays allow expansion. onCreate uses it to choose between a manager load
     * and a direct build; onStop saves and onRestart reloads only when it is set.
     */
    private boolean playlistExpandable;

    // List Offset
    private int listOffset;
                
    // Sync with the background player on the next list refresh
    boolean needsPlaylistSync;
    
    // Handler for deferred post message operations
    private final Handler handler = new Handler();
    
    /**
     * Builds the "listening to" text for an item. It is the title, then the non-empty album, track
     * and book in brackets, then the location when isUriVisible is set. For example, title "T",
     * album "A", an empty track and book "B" give "T (A, B)". An item without a title falls back
     * to its location alone, and a null item gives an empty description. A non-empty description
     * goes through R.string.listening_to; an empty one gives "" so the caller falls back to the
     * app title.
     */
    private String describeTrack(AudioItem item)
    {
        String format = "";
        
        if (item != null)
        {
            format = item.getTitle();
            
            // If this item has a title, then add the album, track and
            // book; otherwise, fall back to its location
            if ((format != null) && (format.length() > 0))
            {
                String album = item.getAlbum();
                // The track part comes from getArtist and the book part from getYear.
                String track = item.getArtist();
                String book = item.getYear();
                boolean showAlbum = ((album != null) && (album.length() > 0)) ? true : false;
                boolean showTrack = ((track != null) && (track.length() > 0)) ? true : false;
                boolean showBook = ((book != null) && (book.length() > 0)) ? true : false;                
                if (showAlbum || showTrack || showBook)
                {
                    StringBuilder sb = new StringBuilder();
                    
                    sb.append(format);
                    sb.append(" (");
                    
                    if (showAlbum)
                    {
                        sb.append(album);
                        if (showTrack)
                        {
                            sb.append(", ");
                            sb.append(track);
                        }
                        if (showBook)
                        {
                            sb.append(", ");
                            sb.append(book);
                        }
                    }
                    else if (showTrack)
                    {
                        sb.append(track);
                        if (showBook)
                        {
                            sb.append(", ");
                            sb.append(book);
                        }
                    }
                    else if (showBook)
                    {
                        sb.append(book);
                    }
                    
                    sb.append(")");
                    
                    format = sb.toString();
                }
                // The URI goes after any bracketed part, separated by a space: title "T" with
                // album "A" and URI "u" gives "T (A) u".
                if (item.shouldShowUri())
                {
                    StringBuilder sb = new StringBuilder();
                    if (format.length() > 0)
                    {
                        sb.append(format);
                        sb.append(" ");
                    }
                    sb.append(item.getUri());
                    format = sb.toString();
                }
            }
            else
            {
                // Without a title only the URI is used, and shouldShowUri is not consulted.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0))
                {
                    format = item.getUri();
                }
                else
                {
                    format = "";
                }
            }
        }
        
        return format.length() > 0 ? getString(R.string.listening_to, format) : "";
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream. It also refuses a phone ringtone on devices without a
     * radio, and each failure shows a long toast. Only when every check passes is
     * SetRingtoneService started with the item, the playlist folder and the type. The outcome
     * arrives later as a broadcast to the ringtone receiver.
     */
    private void setRingtone(int index, int ringtoneType)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or removed storage
        // fails this test.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // An out-of-range index yields null here instead of reaching getItem, and ends at
                // the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null)
                {
                    if (item.getType().isLiveStream())
                    {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else if (!hasCellularRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else
                    {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                }
                else
                {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG
            ).show();
        }
    }
    
    /**
     * Starts the manager's LOAD action for Audio83110_playlist.json and passes maxAge in
     * milliseconds. onCreate sends 0 when track info state is being restored and 86400000 (one
     * day) otherwise; onRestart sends one day. The reply arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter makes the receiver expand the playlist afresh.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent expandIntent =
            new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.LOAD",
                null,
                this,
                Audio83110_PlaylistManager.class
            );
        expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83110_playlist.json");
        expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(expandIntent);
    }
    
    /**
     * Binds the playlist to the list. It creates a PlaylistAdapter on first use and otherwise
     * hands the new playlist to the existing adapter, then restores the scroll position written by
     * saveListState. With needsPlaylistSync set and both a playlist and a service, it starts track
     * 0 when the service is idle or prepared on another playlist. It then clears the flag,
     * whatever the outcome.
     */
    void refreshList(ListView lv)
    {
        if (lv != null)
        {
            // Start a list adapter
            ListAdapter la = getListAdapter();
            // An existing adapter must be a PlaylistAdapter; the cast below throws for any other
            // type.
            if (la == null)
            {
                // Create a list adapter with the new playlist
                la =
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio83110
                    );
                setListAdapter(la);
            }
            else
            {
                PlaylistAdapter plistAdapter = (PlaylistAdapter)la;
                if (plistAdapter != null)
                {
                    plistAdapter.setPlaylist(playlist);
                }
            }
            
            // Restore the list offset
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // listIndex and listTop come from saveListState; when they are absent both default to
            // 0, the top of the list.
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(index, top);
            }
            
            // If requested, synchronize with the background audio player
            if (needsPlaylistSync && (playlist != null) && (audioService != null))
            {
                // See what Audio Player is playing
                Playlist serviceList = audioService.getPlaylist();
                boolean isMine = playlist.isSamePlaylist(serviceList);
                
                // For example, a service prepared on this same playlist is left alone, while one
                // prepared on another playlist is switched to track 0 of this one.
                if (audioService.isIdle() ||
                    (audioService.isPrepared() && !isMine))
                {
                    // Start playing from the first track
                    playTrack(0);
                }
                
                // We tried at least once to sync with the player
                needsPlaylistSync = false;
            }
        }
    }
    
    /**
     * SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (playOrder)
            {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off
                    ));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on
                    ));
                break;
            default:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off
                    ));
                break;
            }
        }
    }

    /**
     * Sets the play order on this playlist and on the service's playlist, and stores it under
     * PLAYLIST_MODE so getShuffleMode returns it from then on. It updates the indicator and shows
     * message when it is not empty. SHUFFLE reorders the lists at once through shuffle();
     * SEQUENTIAL calls no shuffle.
     */
    private void setShuffleMode(PlayOrder playOrder, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        
        Playlist serviceList = null;
        if (audioService != null)
        {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null)
        {
            serviceList.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                // When the service's list already has this playlist's order it is not shuffled
                // again, so both lists keep the same order. Otherwise, and whenever there is no
                // local playlist, it gets its own shuffle.
                boolean isShared = ((playlist != null) ? serviceList.hasSameOrder(playlist) : false);
                if (!isShared)
                {
                    serviceList.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playOrder);
        
        // getShuffleMode reads this same preferences file and key, and the playlist-manager
        // receiver uses it too, so the mode persists across restarts.
        SharedPreferences appPrefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null)
        {
            SharedPreferences.Editor e = appPrefs.edit();
            if (e != null)
            {
                e.putString("PLAYLIST_MODE", playOrder.name());
                e.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }
    
    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeat)
    {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (repeat)
            {
            case OFF:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off
                    ));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one
                    ));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all
                    ));
                break;
            default:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off
                    ));
                break;
            }
        }
    }
    
    /**
     * Unlike the shuffle order, the repeat mode is set on the service itself rather than on its
     * playlist, and also on this playlist. It is stored under REPEAT_MODE, which getRepeatMode
     * reads first.
     */
    private void setRepeatMode(RepeatMode repeat, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeat);
        }
        
        updateRepeatIndicator(repeat);
        
        SharedPreferences appPrefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null)
        {
            SharedPreferences.Editor e = appPrefs.edit();
            if (e != null)
            {
                e.putString("REPEAT_MODE", repeat.name());
                e.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored. The first call creates the Toast with empty text; later
     * calls only replace the text and show it again.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * playing alone is not enough: the pause button shows only when playing is true and the
     * service holds this playlist, and otherwise the play button shows. For example, playing=true
     * while the service plays another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean thisPlaylist = (playing && isPlayingThisPlaylist());
        
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setVisibility(thisPlaylist ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(thisPlaylist ? View.VISIBLE : View.GONE);                
        }
    }
    
    /**
     * Needs the cache service bound and a non-empty uri; it then checks whether the file at the
     * path the service maps the uri to exists. Without the service it returns false without
     * touching the file system.
     */
    boolean isCached(String uri)
    {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes position current in this playlist, then hands the playlist to the service, resets it
     * and disables auto-play. It then sends the play action with TRACK_INDEX set to position.
     * position indexes the list adapter, so the adapter must already be set. With no service or no
     * item at that position, only the current index changes.
     */
    private void playTrack(int position)
    {
        // Set current track
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ((item != null) && (audioService != null))
        {
            // Automatically set the audio service to use the playlist being viewed
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            
            Intent playIntent =
                new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
                );
            playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", position);

            startService(playIntent);
            
            // Dropping the cached title view makes the next updateSeekBar, which sets the title
            // only while trackTitleView is null, fill in the new now-playing text.
            trackTitleView = null;
                
            if (!serviceConnected)
            {
                // bindRequested is set first, so onStart does not bind a second time and onStop
                // unbinds even before the connection arrives.
                bindRequested = true;        
                bindService(
                    playIntent,
                    audioServiceConnection,
                    Context.BIND_AUTO_CREATE
                );
            }
            else
            {
                // An already-connected service gets the seek bar refreshed at once instead of
                // waiting for a new binding.
                updateSeekBar();
            }
        }
    }
    
    static void syncServicePlaylistUnused()
    {
    }
    
    /**
     * Gives the service newPlaylist while keeping its place. With no playlist on the service,
     * newPlaylist is set directly. If the service's list is identical to the playlist field, only
     * its playback state is copied over. Otherwise the method proceeds only when that list is the
     * same playlist as newPlaylist: it carries the current track over and copies the state. A
     * different playlist makes it return with the service untouched; the other paths end with
     * setPlaylist and reset.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            // See what Audio Player is playing
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                if (!serviceList.isIdentical(playlist))
                {
                    if (!serviceList.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service's own index is trusted only when newPlaylist's item at that index
                    // is the item the service is actually on. Otherwise the track is looked up
                    // again in newPlaylist, first by item and then by location. A result of -1
                    // means it was not found.
                    int serviceTrack = serviceList.getCurrentIndex();
                    if ((serviceTrack == -1) || !newPlaylist.isValidIndex(serviceTrack) ||
                        !AudioItem.isSameItem(newPlaylist.getItem(serviceTrack),
                            audioService.getCurrentItem()))
                    {
                        // For example, the service is on index 5 while newPlaylist holds that item
                        // at index 7: index 5 holds a different item, indexOf returns 7, and 7
                        // becomes current.
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null)
                        {
                            serviceTrack = newPlaylist.indexOf(serviceItem);
                            if (serviceTrack == -1)
                            {
                                // Try looking up the item by its location
                                serviceTrack = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        }
                        else
                        {
                            serviceTrack = -1;
                        }
                    }
                    // A track found nowhere (-1) leaves newPlaylist's current index as it was.
                    if (newPlaylist.isValidIndex(serviceTrack))
                    {
                        newPlaylist.setCurrentIndex(serviceTrack);
                    }
                }
                // The new list takes the service's playback state before the service is pointed at
                // it.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }
    
    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(totalTime);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names, and any other value throws
     * IllegalArgumentException. The callers here pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String typeName;
        
        switch (ringtoneType)
        {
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
            throw new IllegalArgumentException(
                "Invalid type: " + ringtoneType
            );
        }
        
        return typeName;
    }
        
    void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(currentTime);
        }
    }
    
    /**
     * statusText is recorded before the view lookup, so the text is kept for onSaveInstanceState
     * even when the title view is not found.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Describes the playlist by path, source, order, repeat mode and owner but, unlike the direct
     * build in onCreate, sets no tracks. Instead, the manager receives the four track-array
     * resource ids and is asked to save the result to the playlist file. The description reaches
     * the manager through the static setCurrentPlaylist before EXPAND starts, and the expanded
     * list returns as PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and the
     * list is refreshed with the playlist already held.
     */
    final void expandPlaylist()
    {
        Intent expandIntent =
            new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio83110_PlaylistManager.class
            );
        Playlist expanded = new PlaylistExpander(this)
            .setPath("Audio83110/playlist_513004_530702_83110")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (expanded != null)
        {
            Audio83110_PlaylistManager.setCurrentPlaylist(expanded);
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio83110_track_files);
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio83110_track_titles);
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio83110_track_descriptions);
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio83110_track_types);
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83110_playlist.json");
            expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // Shows the spinner now, or marks it to appear once the refresh menu item is created.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * The REPEAT_MODE preference wins, and a missing preference reads as OFF. The playlist,
     * service and OFF fallbacks below run only when the preferences object is null. A stored
     * string that names no RepeatMode makes valueOf throw. For example, a stored "ALL_TRACKS"
     * returns ALL_TRACKS whatever the playlist holds.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeat = null;
        SharedPreferences appPrefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null)
        {
            repeat = RepeatMode.valueOf(appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeat == null)
        {
            if (playlist != null)
            {
                repeat = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeat = audioService.getRepeatMode();
            }
            else
            {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }
    
    /**
     * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences appPrefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
        if (appPrefs != null)
        {
            playOrder = PlayOrder.valueOf(appPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
    }
    
    /**
     * Saves the first visible row and its top pixel offset, using 0 when the list has no child
     * views, so refreshList can scroll back to the same spot. With a playlist, it also stores the
     * playlist's state name and current index under playerState and currentTrack. It runs from
     * onPause and before a refresh.
     */
    private void saveListState()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null)
            {
                e.putInt("listIndex", firstVisiblePosition);
                e.putInt("listTop", top);
                if (playlist != null)
                {
                    e.putString("playerState", playlist.getState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }
    
    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews()
    {
        if (loadPlaylistTask != null)
        {
            // The previous task is cancelled before a new one starts, so only the newest task is
            // left uncancelled.
            loadPlaylistTask.cancel(true);
        }
        loadPlaylistTask = new Audio83110CacheSyncTask();
        loadPlaylistTask.host = this;
        loadPlaylistTask.execute();
    }
    
    /**
     * True only when audioService is set, this playlist exists and the service's playlist is the
     * same playlist; it says nothing about whether audio is actually playing.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean isMyPlaylist = false;

        if (audioService != null)
        {
            if (playlist != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                isMyPlaylist = playlist.isSamePlaylist(servicePlaylist);
            }
        }
        
        return isMyPlaylist;
    }

    /**
     * Assumes a radio when no TelephonyManager is returned. Otherwise only PHONE_TYPE_NONE, as on
     * a Wi-Fi-only tablet, counts as no radio.
     */
    private boolean hasCellularRadio()
    {
        boolean hasRadio = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            hasRadio = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasRadio;
    }

    /**
     * With a prepared service, whatever playlist it holds, the text comes from its now-playing
     * text (skipping the no_track placeholder) plus the current item's URI when that should be
     * shown. Without one, it describes this playlist's current item through describeTrack. An
     * empty result falls back to the listening_to text with the app title. The text goes out as a
     * text/plain ACTION_SEND intent.
     */
    private Intent buildShareIntent()
    {
        String listening = "";
        if ((audioService != null) && audioService.isPrepared())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
            {
                listening = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (item.shouldShowUri())
                {
                    StringBuilder sb = new StringBuilder();
                    if (listening.length() > 0)
                    {
                        sb.append(listening);
                        sb.append(" ");
                    }
                    sb.append(item.getUri());
                    listening = sb.toString();
                }
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            listening = describeTrack(playlist.getCurrentItem());
        }
        if (listening.length() == 0)
        {
            listening = getString(
                R.string.listening_to,
                ActivityHelper.getAppTitle(this, themeId)
            );
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
        return shareIntent;
    }

    /**
     * If the refresh item exists, the spinner goes in at once and the pending flag is cleared.
     * Otherwise refreshInProgress is set, and onCreateOptionsMenu shows the spinner once it
     * creates the item.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }
    
    /**
     * Clears both the spinner and the pending flag, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Fetches the seek bar again and enables it only while the service holds this playlist. For a
     * prepared player it sets the maximum to the duration and moves the progress and current time
     * to the player's position, showing 0:00 when the position is -1. It sets the total time the
     * same way. While playing, it schedules seekUpdateRunnable one second later. It also attaches
     * a seek listener and syncs the play and pause buttons.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if ((audioService != null) && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    int total = audioService.getDuration();
                    seekBar.setMax(total);
           
                    // The title is taken from the service only when no title view is cached, as
                    // after playTrack or onStop has cleared it.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                        
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        String currentPos = TimeFormatter.format(position);
                        seekBar.setProgress(position);
                        setCurrentTime(currentPos);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    total = audioService.getDuration();
                    if (total != -1)
                    {
                        setTotalTime(TimeFormatter.format(total));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    
                    if (audioService.isPlaying())
                    {
                        // Removing any earlier post first leaves at most one pending update,
                        // however often updateSeekBar runs.
                        seekBar.removeCallbacks(seekUpdateRunnable);
                        seekBar.postDelayed(seekUpdateRunnable, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                
                seekBar.setOnSeekBarChangeListener(new RemoteSeekBarListener(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * One shared instance, so removeCallbacks in updateSeekBar can find and drop the earlier post.
     */
    Runnable seekUpdateRunnable = new Audio83110ProgressUpdateRunnable(this);

    /**
     * The manager takes the playlist through the static setCurrentPlaylist rather than through the
     * intent, so it is set before the SAVE action starts. It always saves to
     * Audio83110_playlist.json, the file requestPlaylistLoad reads.
     */
    final void savePlaylist()
    {
        Intent saveIntent =
            new Intent(
                "com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.SAVE",
                null,
                this,
                Audio83110_PlaylistManager.class
            );
        saveIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83110_playlist.json");
        Audio83110_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and plays from its current index, or from 0 without
     * a playlist. Pause and stop act on whatever the service is playing. Previous and next go to
     * the service while it holds this playlist, and otherwise only move this playlist's current
     * index and redraw the list. The indicator boxes cycle the shuffle and repeat modes with a
     * toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Automatically set the audio service to use the playlist being viewed
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    
                    Intent playIntent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    
                    playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

                    startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent =
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent =
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // isPlayingThisPlaylist also guarantees audioService is non-null for the calls
                // below.
                if (isPlayingThisPlaylist())
                {
                    Intent prevIntent =
                        new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    
                    BaseAdapter a = (BaseAdapter)getListAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent nextIntent =
                        new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
    
                    BaseAdapter a = (BaseAdapter)getListAdapter();
                    if (a != null)
                    {
                        a.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                PlayOrder playOrder = getShuffleMode();
                // Anything but SEQUENTIAL, SHUFFLE included, switches back to SEQUENTIAL.
                if (playOrder == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeat = getRepeatMode();
                
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (repeat)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * Context items carry the row position as item id and the action as group id, and listOffset
     * turns the row into a playlist index. A matched group is reported handled even when its guard
     * skipped the action. An unmatched group goes to the superclass, and an id of -1 goes straight
     * to it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int index = ((int)item.getItemId());
        if (index != -1)
        {
            index += listOffset;
            switch (item.getGroupId())
            {
            case 1: // Ringtone
                if (ringtoneEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification Sound
                if (notificationEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm Sound
                if (alarmEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    
                    // Builds share text for the chosen row the same way buildShareIntent does for
                    // the current track, with the same app-title fallback, and starts the share
                    // activity only when an item was found.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            String listening = describeTrack(audioItem);
                            if (listening.length() == 0)
                            {
                                listening = getString(
                                    R.string.listening_to,
                                    ActivityHelper.getAppTitle(this, themeId)
                                );
                            }
                        
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
                        }
                        else
                        {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Get track info
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        audioItem.getType().isLiveStream();
                        // pendingTrackInfoItem must be set before showDialog(3), because
                        // onPrepareDialog for id 3 starts the fetch for it and posts an error when
                        // it is null.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only downloadable, non-live items are fetched. The bound cache service is
                    // called directly, and otherwise a DOWNLOAD intent is sent to it. The third
                    // argument of download matches the AUTOPLAY extra: true here, false for
                    // download only.
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else
                        {
                            Intent downloadIntent =
                                new Intent(
                                    "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12: // Download only
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else
                        {
                            Intent downloadIntent =
                                new Intent(
                                    "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling has no intent fallback, so it needs the cache service bound.
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(
                            audioItem.getUri()
                        );
                    }
                }
                break;
            case 14: // Play
                playTrack(index);
                break;
            case 15: // Play
                playTrack(index);
                break;
            case 16: // Pause
                if (audioService != null)
                {
                    // Pause and stop apply only when the service holds this playlist and the
                    // chosen row is its current index. The service is reset and auto-play turned
                    // off before the action is sent.
                    boolean hasItem = false;
                    if (playlist != null)
                    {
                        boolean forThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (forThisPlaylist)
                        {
                            hasItem = playlist.isCurrentIndex(index);
                        }
                    }
                    if (hasItem)
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        
                        Intent pauseIntent =
                            new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()
                            );
                        startService(pauseIntent);
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null)
                {
                    boolean hasItem = false;
                    if (playlist != null)
                    {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean forThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
                        if (forThisPlaylist)
                        {
                            hasItem = playlist.isCurrentIndex(index);
                        }
                    }
                    if (hasItem)
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        
                        Intent stopIntent =
                            new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()
                            );
                        startService(stopIntent);
                    }
                }
                break;
            case 18: // Rewind
                if ((audioService != null) && (playlist != null))
                {
                    boolean updated = false;
                    // For the playing track, the service seeks to 0 and the cached progress is
                    // cleared. For any other track, only the cached progress is cleared, which
                    // needs the cache service. The list is redrawn only after a change.
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    if (isCurrentTrack)
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(
                                playlist.getItemUri(index),
                                0
                            );
                        }
                        updated = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(
                            playlist.getItemUri(index),
                            0
                        );
                        updated = true;
                    }
                    if (updated)
                    {
                        BaseAdapter a = (BaseAdapter)getListAdapter();
                        if (a != null)
                        {
                            a.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete from cache
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else
                        {
                            Intent deleteIntent =
                                new Intent(
                                    "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return here, skipping handled = true below and giving the
                // superclass's answer.
                return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the player pane and listeners, applies the theme and restores transient state, then
     * starts getting the playlist. An expandable playlist is requested from the manager when no
     * manager job is running; a non-expandable one is built directly from the arrays. If the
     * manager is already busy, its broadcast later delivers the playlist. The current rotation is
     * stored last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Layout contents
        setContentView(R.layout.audio_list);
        ViewStub transport = (ViewStub)findViewById(R.id.music_controls);
        if (transport != null)
        {
            transport.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated root keeps the id from its own layout.
            transport.setInflatedId(View.NO_ID);
            View mediaPane = transport.inflate();
            // A failed inflation hides the stub so the pane takes no space.
            if (mediaPane == null)
            {
                transport.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)mediaPane.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // A color string that parseColor rejects throws IllegalArgumentException,
                        // which is caught so the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }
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
        View shuffleIndicatorBox = (View)findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null)
        {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null)
        {
            repeatIndicatorBox.setOnClickListener(this);
        }
        
        // Theme contents
        if (themeId == -1)
        {
            // -1 means not yet resolved; the resolved id is later passed to updateActionBar and to
            // the app-title lookup.
            themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityHelper.setupActionBar(
                actionBar,
                false,
                themeHelper.shouldUseHomeAsUp(this, "classic")
            );
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
        
        // Add context menu
        ListView lv = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(lv);
        
        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        // Restore instance state
        boolean startSync = false;
        // An open track info dialog or an unfinished info fetch sets startSync, which makes the
        // playlist load below ask for a max age of 0.
        if (savedInstanceState != null)
        {
            // Transient information
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if (showingTrackInfo)
            {
                startSync = true;
            }
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                startSync = true;
            }
            
            // Retained information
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
                // Puts the saved title back on screen and records it again in statusText.
                setTrackTitle(statusText);
            }
            
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load the playlist, if possible
        needsPlaylistSync = false;
        // While the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so nothing is requested here. On a fresh start, expandability and the refresh
        // action are still worked out, and a running expansion shows the spinner.
        if (!Audio83110_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio83110_track_types,
                R.array.Audio83110_track_files
            );
            if (playlistExpandable)
            {
                // Show the refresh action
                needRefreshAction = true;
                
                // For example, with no track info state this passes a max age of 86400000 ms (24
                // hours); with track info state it passes 0.
                long maxAge = (((showingTrackInfo || startSync) ? 0L : 86400000L));
                requestPlaylistLoad(maxAge);
            }
            else
            {
                // A non-expandable playlist is built from the four resource arrays and shown at
                // once, with no manager involved.
                playlist = new PlaylistExpander(this)
                    .setPath("Audio83110/playlist_513004_530702_83110")
                    .setTracks(this,
                        R.array.Audio83110_track_files,
                        R.array.Audio83110_track_titles,
                        R.array.Audio83110_track_descriptions,
                        R.array.Audio83110_track_types
                    )
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                refreshList(lv);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio83110_track_types,
                    R.array.Audio83110_track_files
                );
                // Only on a fresh start; after recreation the restored flags apply.
                needRefreshAction = playlistExpandable;
            }
                        
            if (Audio83110_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ScreenHelper.applyTo(this);

        // Store the current display rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items take the row position, not the playlist index, as item id, and onContextItemSelected
     * adds listOffset back. menuInfo is cast to the AdapterContextMenuInfo that the registered
     * list view supplies. Nothing is added unless the index is valid. The track info entry needs
     * an item, the ringtone entry needs a phone radio, and each entry needs its enable flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info
                );
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularRadio())
            {
                menu.add(
                    1,
                    info.position,
                    0,
                    R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled)
            {
                menu.add(
                    2,
                    info.position,
                    0,
                    R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled)
            {
                menu.add(
                    3,
                    info.position,
                    0,
                    R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareEnabled)
            {
                menu.add(
                    4,
                    info.position,
                    0,
                    R.string.audio_context_menu_share
                );
            }
        }
    }

    /**
     * The platform creates each managed dialog once and calls onPrepareDialog before every
     * showing. Id 0 is the about dialog. Id 2 wraps an inflated track info view kept in
     * trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate progress dialog shown
     * while the info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
        case 0: // About
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2: // Remote Track Info
            trackInfoView = LayoutInflater.from(this).inflate(
                R.layout.audio_track_info,
                null
            );
            dialog = new AlertDialog.Builder(
                this
            ).setTitle(
                R.string.track_info_dialog_title
            ).setView(
                trackInfoView
            ).setPositiveButton(
                android.R.string.ok,
                new RemoteClickFlagListener(this)
            ).setOnCancelListener(
                new RemoteCancelFlagListener(this)
            ).create();
            break;
        case 3: // Loading Remote Track Info
        {
            ProgressDialog dlg = new ProgressDialog(this);
            dialog = dlg;
            dlg.setMessage(getString(R.string.getting_track_info));
            dlg.setIndeterminate(true);
            dlg.setOnCancelListener(new RemoteLoadCancelListener(this));
        }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the playing state at that
     * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * before the item existed is shown now. Otherwise refreshMenuItem is cleared so the progress
     * methods skip it.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled)
        {
            com.actionbarsherlock.view.MenuItem shareItem =
                menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)
                    shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            // Remove the share item
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            // Remove the refresh item
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any running track info fetch, stops the progress timer and releases the service
     * reference and the background image's drawables. Service unbinding and receiver removal
     * happen in onStop.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        
        super.onDestroy();

        AudioService stoppableService = audioService;
        
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        pendingTrackInfoItem = null;
        if (progressUpdater != null)
        {
            progressUpdater.stop();
        }
        audioService = null;
        
        // Clean up UI components
        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Row position plus listOffset gives the playlist index; a negative result starts nothing.
        int index = position + listOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share and go-to-current are always marked handled, and the repeat items are
     * marked handled when there is a playlist. The shuffle items leave handled false, so after the
     * mode is set the item is still offered to ActivityHelper.handleOptionsItem and the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean handled = false;
        
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                // To stop, we send the STOP action to the service
                Intent stopIntent =
                    new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so refreshList can return to it when the expanded
            // playlist arrives.
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
            }
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            int currentIndex = -1;
            if (playlist != null)
            {
                AudioService currentService = audioService;
                if (isPlayingThisPlaylist())
                {
                    currentIndex = currentService.getPlaylist().getCurrentIndex();
                }
            }
            
            // A service playing this playlist selects its current track's row; without one,
            // the "no current track" toast.
            if (currentIndex != -1)
            {
                // setSelection takes a row, so listOffset is subtracted from the playlist index.
                getListView().setSelection(currentIndex - listOffset);
            }
            else
            {
                Toast.makeText(
                    this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG
                ).show();
            }
            handled = true;
            break;
        }
        
        // Unhandled items go to ActivityHelper and then to the superclass; the || chain stops at
        // the first one that handles it.
        if ((handled) || (ActivityHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item)))
        {
            handled = true;
        }
        
        return handled;
    }
    
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Writes the scroll position to preferences each time the activity leaves the foreground,
        // for refreshList to restore.
        saveListState();
        // Cleared here and set by onRetainNonConfigurationInstance.
        retainingConfiguration = false;
    }

    /**
     * For id 2, fills the track info view from the trackInfo fields. The title is always shown,
     * with a placeholder when empty; any other field with a null or empty value hides its heading,
     * line and text together. For id 3, starts the fetch that fills those fields and keeps the
     * task in trackInfoTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2) // Remote Track Info
        {
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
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
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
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
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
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
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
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
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        ScrollView sv =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null)
                        {
                            // The scroll is posted to run later on the UI thread, after the
                            // description set above has gone through layout.
                            sv.post(
                                new RemoteScrollRunnable(
                                    this,
                                    sv
                                )
                            );
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) // Loading Remote Track Info
        {
            // Make sure we have something to get info on
            if (pendingTrackInfoItem != null)
            {
                AudioItem item = pendingTrackInfoItem;
                
                // Live streams are read by RemoteInfoTask from the URI, asset items by
                // AssetInfoTask from the asset file descriptor, and other items by
                // MetadataExtractTask from the URI.
                if (item.getType().isLiveStream())
                {
                    pendingTrackInfoItem = item;
                    Audio83110StreamMetadataCallback cb = new Audio83110StreamMetadataCallback(this, item);
                    RemoteInfoTask rit = new RemoteInfoTask(cb);
                    trackInfoTask = rit;
                    
                    rit.execute(item.getUri());
                }
                else
                {
                    pendingTrackInfoItem = item;
                    RemoteTrackInfoCallback cb2 = new RemoteTrackInfoCallback(this, item);
                    boolean extractingAsset = item.isAsset();
                    if (extractingAsset)
                    {
                        AssetInfoTask litask = new AssetInfoTask(cb2);
                        trackInfoTask = litask;
    
                        try
                        {
                            String path = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // The asset path is prefixed with the playlist folder when there is
                            // one: folder "f" and path "t.mp3" give "f/t.mp3", and a null or empty
                            // folder leaves "t.mp3".
                            String qualified = (((folder != null) && !"".equals(folder)) ? (folder + "/" + path) : path);
                            
                            litask.execute(
                                getAssets().openFd(qualified)
                            );
                        }
                        catch (IOException e)
                        {
                            // An asset that cannot be opened clears the task and the pending item,
                            // and posts RemoteTrackInfoRunnable for the item instead of starting a
                            // fetch.
                            e.printStackTrace();
                            
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new RemoteTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        MetadataExtractTask virtualTask = new MetadataExtractTask(cb2);
                        trackInfoTask = virtualTask;
        
                        virtualTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // Without a pending item there is nothing to fetch, so an error runnable is posted
                // instead.
                if (handler != null)
                {
                    handler.post(new RemoteTrackErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Ticks the shuffle and repeat options that match the stored modes; anything but SEQUENTIAL
     * ticks shuffle on, and an unknown repeat mode ticks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        com.actionbarsherlock.view.MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null)
        {
            com.actionbarsherlock.view.SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
            if (shuffleModeSubMenu != null)
            {
                // Check the matching option
                PlayOrder playOrder = getShuffleMode();
                com.actionbarsherlock.view.MenuItem mi = shuffleModeSubMenu.findItem(
                    (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on);
                if (mi != null)
                {
                    mi.setChecked(true);
                }
            }
        }
        
        com.actionbarsherlock.view.MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null)
        {
            com.actionbarsherlock.view.SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
            if (repeatModeSubMenu != null)
            {
                // Check the matching repeat mode option
                RepeatMode repeat = getRepeatMode();
                int menuId = R.id.repeat_mode_off;
                switch (repeat)
                {
                case OFF:
                    menuId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    menuId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    menuId = R.id.repeat_mode_all;
                    break;
                default:
                    menuId = R.id.repeat_mode_off;
                    break;
                }
                com.actionbarsherlock.view.MenuItem mi = repeatModeSubMenu.findItem(menuId);
                if (mi != null)
                {
                    mi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist is refreshed. A last status of EXPANDED expands again, SAVED
        // reloads the file with a max age of one day, and other statuses do nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio83110_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L); // a day
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            // Applied once and then dropped, so later resumes keep the current scroll position.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Sets retainingConfiguration before delegating; onPause resets it to false.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is kept both here, as a Parcelable for onRestoreInstanceState and
        // onResume, and in preferences by onPause for refreshList.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        // Track Info
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live dialog only while it is showing; otherwise no
        // offset is saved and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Each key written here matches a read in onCreate.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        // Refresh
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        // Title
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START intent and binds the cache service, each only when
     * neither connected nor already requested. It registers each of the three receivers whose
     * field is null, then refreshes the seek bar. With onStop undoing this, broadcasts are handled
     * only between onStart and onStop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        
        ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
        
        // Allow change from audio preference
        sourceType = PodcastPreferences.getPlayerType(this);
        
        // Connect to the audio service
        if (!serviceConnected && !bindRequested)
        {
            // bindRequested is set first; onStop reads it to unbind a connection that has not
            // arrived yet.
            bindRequested = true;
            Intent playIntent =
                new Intent(
                    "com.draralio.audio.bible.kjv.offline.audio.action.START",
                    null,
                    this,
                    AudioService.class
                );
            playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            
            // Binding creates the service if necessary
            bindService(
                playIntent,
                audioServiceConnection,
                Context.BIND_AUTO_CREATE
            );
        }
        if (!serviceStarted && !cacheBindRequested)
        {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83110$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83110$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83110$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // With no service reference this only disables the seek bar until a later call updates it.
        updateSeekBar();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        // Save the playlist, if necessary
        if (playlistExpandable && !Audio83110_PlaylistManager.isSavingOrExpanding(this))
        {
            // Skipped while the manager is saving or expanding, so no SAVE is started alongside
            // either.
            savePlaylist();
        }
        
        if (loadPlaylistTask != null)
        {
            // The cache-sync task started by refreshViews is cancelled and released.
            loadPlaylistTask.cancel(true);
            loadPlaylistTask = null;
        }
        
        // An established or still pending connection is unbound. bindRequested is reset with it
        // so the next onStart binds again.
        if (serviceConnected || bindRequested)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        // The cache service follows the same rule, with serviceStarted as its connected flag.
        if (serviceStarted || cacheBindRequested)
        {
            unbindService(cacheServiceConnection);
            serviceStarted = false;
            cacheBindRequested = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Cached views are dropped, so the next setTrackTitle and updateSeekBar look them up
        // again.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and its pending flag, so a rebuilt menu does not show a stale
        // spinner.
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService stoppableService = audioService;
    }
    
}
