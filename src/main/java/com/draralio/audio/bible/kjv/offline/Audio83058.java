/*
 * Playlist screen activity that builds or loads one fixed playlist, shows it in a list, and drives
 * an AudioService and an AudioCacheService it binds in onStart and unbinds in onStop. Playback
 * news arrives through three receivers registered in onStart. The playlist manager service loads,
 * expands and saves the playlist and answers by broadcast. Most controls command the service only
 * when canSeek holds, meaning the service plays this same playlist; otherwise they move the local
 * playlist. List scroll position and dialog contents survive recreation through per-activity
 * preferences and the saved instance bundle.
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
 * Playlist screen for one fixed set of audio tracks. It binds to AudioService for playback and
 * asks Audio83058_PlaylistManager to load, save or expand the playlist. Shuffle and repeat choices
 * are kept in the PREFS_NAME preferences file, so they outlast the activity.
 */
public class Audio83058 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean debugEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar home button should act as
     * up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    /**
     * -1 means no theme has been chosen yet, and onCreate then asks ActivityHelper.getThemeId. The
     * value also picks the app title used as the share fallback text.
     */
    int themeStyle = -1;
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    
    /**
     * Created on first use by showStatus and reused after that, so a new status message replaces
     * the text of the one already showing.
     */
    private Toast statusToast = null;
    
    /**
     * This flag and bindRequested together stop onStart and playTrack from binding twice. onStop
     * unbinds while either is true, then clears both so that the next onStart binds again.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    
    /**
     * Each flag gates both the context menu entry and its handler in onContextItemSelected; the
     * ring tone entry also needs hasTelephony.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
     */
    private boolean shareMenuEnabled = true;

    AudioService audioService;
    /**
     * Created once per activity, so bindService and unbindService always receive the same
     * connection object.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnectionLegacy(this);
    private Audio83058$AudioServiceReceiver audioServiceReceiver;
    
    AudioCacheService cacheService;
    private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnectionLegacy(this);
    /**
     * Paired with cacheBindRequested the way serviceConnected pairs with bindRequested. onStart
     * binds only when both are false, and onStop unbinds when either is true, then clears both.
     */
    boolean cacheServiceBound = false;
    private boolean cacheBindRequested = false;

    /**
     * True when the track resources describe an expandable playlist. Such a playlist is loaded
     * through the playlist manager, saved in onStop and refreshed in onRestart.
     */
    private boolean playlistExpandable = false;
    /**
     * The playlist this screen lists. Playlist manager broadcasts may replace it, and it can
     * differ from the service's playlist, which canSeek compares with it.
     */
    Playlist playlist;
    PlaylistTask playlistTask;
    
    private Audio83058$SetRingtoneReceiver ringtoneReceiver;
    private Audio83058$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig = false;
    /**
     * List view state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; saved in the
     * bundle.
     */
    private boolean needRefreshAction;
    /**
     * Holds a request to show refresh progress that came before the menu existed.
     * onCreateOptionsMenu honours it, hideRefreshProgress drops it, and it is saved in the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Null until the menu is built, and null again when the refresh item is removed; the two
     * refresh progress methods act on it only when set.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. Receivers compare it
     * with the no track string, and it is saved in the bundle.
     */
    String statusText;
    
    // track info dialog state
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, taken from its scroll view in onSaveInstanceState
     * and read back in onCreate.
     */
    int infoScrollY;
    /**
     * These track info fields are read by onPrepareDialog, and a null or empty field hides its
     * whole section. They are carried across recreation in the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDetails;
    /**
     * Running cache state pass started by refreshViews; cancelled before a new one starts and in
     * onStop.
     */
    private CacheStateSyncTask trackInfoTask;
    /**
     * Item whose info the progress dialog should load. It is set before DIALOG_TRACK_INFO_PROGRESS
     * is shown, saved in the bundle, and cleared when an asset cannot be opened and in onDestroy.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Gates whether onPrepareDialog fills DIALOG_TRACK_INFO; saved in the bundle as
     * ShowingTrackInfo.
     */
    boolean infoDialogShown = false;
    /**
     * Loader started by onPrepareDialog for the progress dialog; onDestroy cancels it.
     */
    Cancelable infoTask;

    boolean trackInfoDirty = false;
    /**
     * Set to false in onCreate; updatePlaylistView acts on it once and clears it.
     */
    boolean playlistSyncPending;
    /**
     * Added to list positions to get playlist indexes, and subtracted when a playlist index is
     * selected in the list.
     */
    private int listOffset;

    /**
     * Created with the activity on the thread that builds it; onPrepareDialog posts fallback
     * runnables through it so they run after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Started when the service reports Paused or a paused playlist is reloaded, and stopped on the
     * other states and in onDestroy.
     */
    RepeatingTimer progressTimer = new RepeatingTimer(new VisibilityToggleTaskLegacy(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableLegacy(this);

    // Controls
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime. Unlike trackTitleView and seekBar, onStop does not clear
     * it.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Saved preferences
    private static final String PREFS_NAME = "com.draralio.audio.bible.kjv.offline.AudioActivity";
    /**
     * Keys inside PREFS_NAME; the stored values are enum names, read back with valueOf.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    // Dialogs
    private static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Puts the playlist into the list. The first call creates a PlaylistAdapter for it, and later
     * calls hand the playlist to the existing adapter. It then restores the scroll position
     * written by savePlaylistScrollState, and starts track 0 if a sync is pending. A null list
     * does nothing.
     */
    void updatePlaylistView(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83058));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore the saved scroll position of the list
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null)
            {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);

                // Missing entries default to index 0 and offset 0, so a first start shows the top
                // of the list.
                getListView().setSelectionFromTop(index, top);
            }
            
            if (playlistSyncPending && playlist != null && audioService != null)
            {
            	boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Starts track 0 when the service is idle, or when it is preparing or playing a
            	// playlist other than ours.
            	if (audioService.isIdle() || 
            			(!audioService.isIdle() && !ourPlaylist))
            	{
            		// start playing from the first track
            	    playTrack(0);
            	}
            	// Cleared whether or not a track was started, so a pending sync is acted on only
            	// once.
            	playlistSyncPending = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (playOrder)
            {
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
     * Applies the order to both the activity's playlist and the service's playlist, refreshes the
     * icon, stores the choice and shows the message. Choosing SHUFFLE shuffles the activity's
     * playlist at once.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist current = null;
        if (audioService != null)
        {
            current = audioService.getPlaylist();
        }
        if (current != null)
        {
            current.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE)
            {
                // The service's playlist is shuffled only when there is no activity playlist, or
                // when its order differs from the one just shuffled. A playlist already in the
                // same order is left alone, so it is not shuffled a second time.
                if (playlist != null ? !current.hasSameOrder(playlist) : true)
                {
                    current.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                // commit writes synchronously, so a getShuffleMode call right after reads the new
                // value.
                editor.putString(PREF_SHUFFLE_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        // Menu choices pass null, so only the on-screen indicator buttons produce a toast.
        if (message != null && message.length() > 0)
        {
            showStatus(message);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS each have their own icon; OFF and any other value show the off
     * icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (repeatMode)
            {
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
     * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist.
     * The activity's playlist, icon, stored value and toast follow the same pattern as
     * setShuffleMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showStatus(message);
        }
    }

	/**
	 * Both modes are read from preferences, so the icons show the stored choice rather than the
	 * playlist's own fields.
	 */
	void updateIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
	
    /**
     * @return the shuffleMode
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder shuffleMode = null;
        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null)
        {
            // An unknown stored name makes valueOf throw IllegalArgumentException. valueOf never
            // returns null, so the fallback below runs only if getSharedPreferences returns null.
            shuffleMode = PlayOrder.valueOf(state.getString(PREF_SHUFFLE_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        // fall back to the playlist or service shuffle mode
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getPlayOrder();
            }
            else
            {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }  

    /**
     * @return the repeatMode
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;

        SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null)
        {
            // Same scheme as getShuffleMode, with OFF as the stored default.
            repeatMode = RepeatMode.valueOf(state.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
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
    }  

    /**
     * Most controls use this to choose between commanding the service and only moving the local
     * playlist. It is false when either the service or the playlist is missing.
     */
    final boolean canSeek()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
        }
        trackInfoTask = new CacheStateSyncTask();
        trackInfoTask.activity = this;
        trackInfoTask.execute();
    }

    /**
     * Does nothing until currentTimeView has been looked up. After stopping the timer the time
     * view is forced visible, so a stop never leaves it hidden.
     */
    void stopProgressTimer()
    {
        if (progressTimer != null && currentTimeView != null)
        {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE); // make sure it's visible
        }
    }

    /**
     * Returns true when there is no TelephonyManager or when it reports any phone type other than
     * PHONE_TYPE_NONE; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony()
    {
        // if no telephony manager, we're running on a tablet, not phone
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * False while the cache service is unbound or the name is null or empty; otherwise true only
     * if a file exists at the path the cache service gives for that name.
     */
    boolean isCached(String name)
    {
        return cacheService != null && name != null && name.length() > 0
                && new File(cacheService.getFilePath(name)).exists();
    }

    /**
     * Share text is chosen in order. A prepared service gives its now playing text, plus the
     * current item's URI when the item asks for it. Otherwise the local playlist's current item
     * goes through buildNowPlayingText, and as a last resort the app title is used. Example: now
     * playing "Psalm 1" with a URI-showing item gives listening_to("Psalm 1"), a space, then the
     * URI.
     */
    private Intent buildShareIntent()
    {
        // build status text
        String text = "";
        if (audioService != null && audioService.isPrepared())
        {
            // get the track title (which may be a title pulled from the audio file)
            String title = audioService.getNowPlayingText();
            // The no track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri())
            {
                if (text.length() > 0)
                {
                    text = text + " ";
                }

                text = text + item.getUri(); 
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // no track in the service - use the current item of our playlist
            text = buildNowPlayingText(playlist.getCurrentItem());
        }

        // Reached with an empty text when nothing is prepared and there is no current index, or
        // when every source gave an empty string.
        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }
    
    /**
     * Example: title "Track 1", artist "A", album "B" gives "Track 1 (A, B)", which is then
     * wrapped in listening_to. An empty text, as for a null item, gives "" so the caller falls back
     * to the app title.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: with only album "B" the result is "Track 1 (B)", and with artist "A"
                // and year "Y" it is "Track 1 (A, Y)"; no tags at all leave just "Track 1".
                if (hasArtist || hasAlbum || hasYear)
                {
                    text += " (";
                    if (hasArtist)
                    {
                        text += artist;
                        if (hasAlbum)
                        {
                            text += ", " + album;
                        }
                        if (hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        text += album;
                        if (hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        text += year;
                    }
                    text += ")";
                }

                // The URI goes after the bracket when the item asks for it, e.g. "Track 1 (A)
                // t1.mp3".
                if (item.shouldShowUri())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else
            {
                // Without a title the URI alone becomes the text, and shouldShowUri is not
                // consulted, so the URI is never added twice.
                String name = item.getUri();
                if (name != null && name.length() > 0)
                {
                    text = item.getUri();
                }
                else
                {
                    text = "";
                }
            }
        }

        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";

        return text;
    }
    
    /**
     * If the menu has not been built, the request is held in startProgressWhenReady until
     * onCreateOptionsMenu runs.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any held request, so a later menu build does not show stale progress.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Hands newPlaylist to the service while keeping what the service is already playing, and does
     * nothing without a service or a new playlist. If the service's playlist is the same resource,
     * its current track index is carried over, and for a different playlist the method returns
     * with the service untouched. Otherwise the service's state is copied in, newPlaylist replaces
     * the service's playlist and the service is reset.
     */
    void mergePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                // This compares with the playlist field, not newPlaylist; the receiver callers
                // assign the field to newPlaylist before calling.
                if (!currentPlaylist.isIdentical(playlist))
                {
                    if (currentPlaylist.isSamePlaylist(newPlaylist))
                    {
                        // Make sure we don't restore the seek position for the wrong playlist 
                        // by verifying that the current and new playlist point to the same resource.
                        
                        int currentIndex = currentPlaylist.getCurrentIndex();
                        // The index is kept only if the service's current item really sits at it
                        // in the new playlist. Otherwise the new playlist is searched by item, then
                        // by name, and -1 is left when neither matches.
                        if (currentIndex == -1 || !AudioItem.isSameItem(newPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                        {
                            // ensure the correct track is set to current below
                            currentIndex = -1;

                            AudioItem item = audioService.getCurrentItem();
                            if (item != null)
                            {
                                currentIndex = newPlaylist.indexOf(item);
                                if (currentIndex == -1)
                                {
                                    // fall back to matching by file name
                                    currentIndex = newPlaylist.indexOfUri(item.getUri());
                                }
                            }
                        }                    

                        // isValidIndex rejects -1 and out-of-range values, so a failed match leaves
                        // the new playlist's current index unchanged.
                        if (newPlaylist.isValidIndex(currentIndex))
                        {
                            newPlaylist.setCurrentIndex(currentIndex);
                        }
                    }
                    else
                    {
                        // A service playing a different playlist keeps it; newPlaylist is neither
                        // given its state nor handed to the service.
                        return;
                    }
                }

                // newPlaylist takes the service's PlaybackState, so both report the same state
                // once the service adopts it.
                newPlaylist.setState(audioService.getState());
            }         
            
            // A service with no playlist gets newPlaylist directly, without any index or state
            // copying.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }        
    }

    /**
     * Asks the playlist manager to write the playlist to its JSON file. The playlist is placed in
     * the manager's static holder before startService, so the manager finds it when the SAVE
     * action runs.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.SAVE", null, this, Audio83058_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83058_playlist.json");

        Audio83058_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved JSON file. The argument is sent unchanged in the
     * MAX_AGE_MILLISECS extra; callers pass 1000 * 60 * 60 * 24, which is 86,400,000 (one day in
     * milliseconds), or 0. Audio83058$PlaylistManagerReceiver handles the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast that comes back.
     */
    private void loadPlaylist(long maxAgeSecs)
    {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.LOAD", null, this, Audio83058_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83058_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeSecs);

        startService(intent);
    }

    /**
     * Example: when the first visible row is index 5 and 12 pixels of it are scrolled off the top,
     * listIndex 5 and listTop -12 are stored, and setSelectionFromTop(5, -12) later restores
     * exactly that view.
     */
    private void savePlaylistScrollState()
    {
        // save current scroll position of playlist
        int index = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int top = (firstRow == null) ? 0 : firstRow.getTop();

        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null)
        {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state and current track go into the same per-activity file only when
                // a playlist exists.
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the screen and wires the controls, restores bundle state, then sets up the
        // playlist. The playlist is built here directly, requested from the playlist manager, or
        // left for a manager already at work to deliver.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The music controls are inflated from a stub, and the layout still works if the stub is
        // absent or inflation returns nothing.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout already has instead of replacing it with one
            // from the stub.
            stub.setInflatedId(ViewStub.NO_ID);

            View layout = stub.inflate();
            if (layout == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)layout.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        // If parsing fails, the layout's own text color stays.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }            
        }

        // Play
        if (playButton == null)
        {
            // Buttons are looked up only when not yet found; updatePlayPauseButtons repeats the
            // same lazy lookup.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        // Pause
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        // Previous
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
        {
            button.setOnClickListener(this);
        }

        // Next
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
        {
            button.setOnClickListener(this);
        }

        // Shuffle Mode button
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
        {
            view.setOnClickListener(this);
        }

        // Repeat Mode button
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
        {
            view.setOnClickListener(this);
        }

        // A theme chosen earlier in this instance is kept; only -1 triggers a lookup.
        if (themeStyle == -1)
        {
            themeStyle = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }

        // Playlist
        final ListView listView = getListView();
        registerForContextMenu(listView);

        // translucent background behind the list
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }

        // restore saved state
        // true if a track info dialog is being restored
        boolean gettingTrackInfo = false;
        // The track info fields and flags saved by onSaveInstanceState are read back here so
        // onPrepareDialog can redraw the dialogs after recreation.
        if (savedInstanceState != null)
        {
            infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (gettingTrackInfoItem != null) || infoDialogShown;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDetails = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                // The title view is set right away from the saved text rather than waiting for a
                // service broadcast.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
        }
        
        // playlistSyncPending is only true until we have set the selection to match the playing item
        playlistSyncPending = false;
        // When the manager is idle the playlist is set up here. When it is busy loading or
        // expanding, its broadcast delivers the playlist later through the receiver.
        if (!Audio83058_PlaylistManager.isLoadingOrExpanding(this))
        {
            // An expandable playlist is loaded through the manager. Any other playlist is built
            // right here from the resource arrays, with shuffle and repeat taken from preferences.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83058_track_types, R.array.Audio83058_track_files);
            if (playlistExpandable)
            {
                // an expandable playlist is loaded by the playlist manager
                needRefreshAction = true;
                // A one day limit of 86,400,000 applies when no track info is being restored, and
                // 0 applies otherwise.
                long maxAge = (!infoDialogShown && !gettingTrackInfo) ? (1000 * 60 * 60 * 24) : 0;
                loadPlaylist(maxAge);                
            }
            else
            {
                // build the playlist directly from the resources
                playlist = new PlaylistExpander(this).setPath("Audio83058/playlist_513004_530702_83058")
                        .setTracks(this, R.array.Audio83058_track_files, R.array.Audio83058_track_titles, 
                                R.array.Audio83058_track_descriptions, R.array.Audio83058_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // The list is filled at once, since no manager broadcast will arrive for a
                // directly built playlist.
                updatePlaylistView(listView);
            }
        }
        else 
        {
            // we are loading or expanding, so update our state from the playlist manager
            if (savedInstanceState == null)
            {
                // Only a fresh start recomputes these flags; after recreation the values read from
                // the bundle stay.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83058_track_types, R.array.Audio83058_track_files);
                needRefreshAction = playlistExpandable;
            }
            // While the playlist manager is expanding, show indeterminate progress on the refresh button.
            if (Audio83058_PlaylistManager.isExpanding(this))
            {
                // Refresh progress is shown, or held for the menu, only while an expansion is in
                // progress, not during a plain load.
                showRefreshProgress();
            }
        }

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.applyTo(this);

        // The display may be null, and lastRotation then stays -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onBackPressed()
    {
        // LifecycleHelper runs before the default back handling.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Play, pause and stop go to the service when it exists. Previous and
     * next go to the service only under canSeek and otherwise move the local playlist. The two
     * indicator boxes change shuffle and repeat.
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
                    // Play always gives the service this playlist, even if it was playing another
                    // one, and starts it at the playlist's current index, or at 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // Without a service on this playlist, previous and next only move the local
                // current index and redraw the list; nothing plays. With no playlist at all a
                // toast explains why.
                if (canSeek())
                {
                    // canSeek has already checked that audioService is non-null.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (canSeek())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles between the two orders based on the stored mode, not on the playlist's
                // own order.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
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
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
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
                default:
                    break;
                }
            }
        }
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        if (audioService != null)
        {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks the view up once and keeps it; a missing view makes the call do nothing.
     */
    void setCurrentTime(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even without a title view, so the text can still be saved and compared
     * by the receivers.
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
     * Looks up the seek bar if needed; the time text is set to 0:00 even when no seek bar exists.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showStatus(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * The argument asks for the pause button, but the pause button shows only when canSeek also
     * holds. Example: a service playing another playlist leaves the play button visible even while
     * it plays.
     */
    void updatePlayPauseButtons(boolean show)
    {
        boolean playing = show && canSeek();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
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
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the seek bar up again on every call, since onStop clears the kept reference. With a
     * service on this playlist the bar is enabled. A prepared track then gets duration, position,
     * times and the one second update, while an unprepared track gets progress 0. Without that
     * service the bar is only disabled.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && canSeek())
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());

                    // A null title view, as after onStop or playTrack, makes this call take the
                    // title from the service.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPos = audioService.getPosition();
                    if (seekPos != -1)
                    {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    }
                    else
                    {
                        seekBar.setProgress(0); 
                        setCurrentTime("0:00");
                    }

                    // set total time
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00"); 
                    }

                    if (audioService.isPlaying())
                    {
                        // Posts progressUpdater once, one second from now, and only while
                        // playing.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every enabled refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else 
            {
                // A disabled bar keeps whatever progress it last showed.
                seekBar.setEnabled(false);
            }
        }
    }

    void startProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.start();
        }
    }

    /**
     * Checks run in order. External storage must be mounted and a playlist must exist, the index
     * must hold an item, and a live stream is refused. Only then is SetRingtoneService started
     * with the item, the playlist folder and the sound type. Each failure shows its own toast.
     */
    private void setAsSound(int menuItemIndex, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(menuItemIndex))
                {
                    item = playlist.getItem(menuItemIndex);
                }

                if (item != null)
                {
                    Source source = item.getType();
                    if (source.isLiveStream())
                    {
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
                    {
                        // Ring tones need telephony, while notification and alarm sounds pass on
                        // any device.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, 
                            R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG).show();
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
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by onContextItemSelected are valid; any other type
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        String result = "";

        switch (type)
        {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Makes the given index current, then, if the adapter has an item there and a service exists,
     * hands the playlist to the service and starts that track. An unconnected service is bound
     * with the same play intent; a connected one just refreshes the seek bar.
     */
    void playTrack(int menuItemIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(menuItemIndex);
        }

        // The index is used both as a playlist index and as an adapter position.
        AudioItem item = (AudioItem)getListAdapter().getItem(menuItemIndex);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.reset();

            // Autoplay is turned off after the reset and before the explicit play request.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", menuItemIndex);

            startService(intent);

            trackTitleView = null; // make sure we update it when the broadcast arrives
            // bindRequested is set before bindService, so onStart does not bind a second time and
            // onStop knows to unbind.
            if (!serviceConnected)
            {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Through showDialog, each id is built once here and later showings go through
     * onPrepareDialog. Unknown ids fall back to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;

        switch (id)
        {
        case DIALOG_ABOUT:
            result = AboutDialogFactory.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, so onPrepareDialog and
            // onSaveInstanceState can reach its children.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this))
                .setOnCancelListener(new PlayerDialogCancelListener(this))
                .create();
            break;

        case DIALOG_TRACK_INFO_PROGRESS:
            {
                ProgressDialog dlg = new ProgressDialog(this);
                result = dlg;
                String message = getString(R.string.getting_track_info);
                dlg.setMessage(message);
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog goes to PlayerDialogCancelTaskListener.
                dlg.setOnCancelListener(new PlayerDialogCancelTaskListener(this));
            }
            break;

        default:
            result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_TRACK_INFO:
            // Nothing is filled in until infoDialogShown is set and the view has been inflated.
            if (infoDialogShown && trackInfoView != null)
            {
                TextView textView;

                // display title if track info contains one, otherwise show no title message
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // display artist tag if available
                View artistHeadingView = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = (View)trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream info and description are each shown the same way. A
                // non-empty field shows its heading, divider and text, and an empty one hides all
                // three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // display album tag if available
                artistHeadingView = (View)trackInfoView.findViewById(R.id.album_heading);
                artistDivider = (View)trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // display year tag if available
                artistHeadingView = (View)trackInfoView.findViewById(R.id.year_heading);
                artistDivider = (View)trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // display shoutcast info if available
                artistHeadingView = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                artistDivider = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // display descrption if available
                artistHeadingView = (View)trackInfoView.findViewById(R.id.description_heading);
                artistDivider = (View)trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDetails != null && trackInfoDetails.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoDetails);
                        textView.setVisibility(View.VISIBLE);

                        // scroll once the dialog has been laid out
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Audio83058ScrollToPositionRunnable(this, scrollView));
                        }                    
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case DIALOG_TRACK_INFO_PROGRESS:
            {
                // Picks a loader by source: live streams are read remotely, assets through an
                // AssetFileDescriptor, everything else by metadata extraction. infoTask is
                // kept so that onDestroy can cancel it.
                AudioItem item = gettingTrackInfoItem;
                // No loader starts without an item; the branch below posts an error toast instead.
                if (item != null)
                {
                    Source source = item.getType();
                    if (source.isLiveStream())
                    {
                        gettingTrackInfoItem = item;

                        // read the stream info in the background
                        Audio83058StreamInfoCallback callback = new Audio83058StreamInfoCallback(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        String source1 = item.getUri();
                        task.execute(source1);
                    }
                    else
                    {
                        gettingTrackInfoItem = item;
                        // extract the track info in the background
                        TrackInfoCallbackLegacy callback = new TrackInfoCallbackLegacy(this, item);

                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try
                            {
                                String assetFile = item.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                // With a folder, the asset path becomes folder + "/" + name, for
                                // example "audio/t1.mp3". Without a playlist the name is used as is.
                                if (folder != null && !"".equals(folder))
                                {
                                    assetFile = folder + "/" + assetFile;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(assetFile);
                                assetTask.execute(fd);
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the pending state is cleared and
                                // a TrackInfoUpdater for the item is posted instead of running a
                                // loader.
                                e.printStackTrace();
                                infoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null)
                                {
                                    handler.post(new TrackInfoUpdater(this, item));
                                }
                            }
                        }
                        else
                        {
                            MetadataExtractTask task = new MetadataExtractTask(callback);
                            infoTask = task;
                            String source1 = item.getUri();
                            task.execute(source1);
                        }
                    }
                }
                else if (handler != null)
                {
                    // With no item to load, only an error toast runnable is posted.
                    handler.post(new TrackErrorToastRunnable(this));
                }
            }
            break;
        }
    }

    /**
     * The list position plus listOffset gives the playlist index; a negative index plays nothing.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = position + listOffset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider receives its intent while the menu is built, so the shared text
        // reflects the playback state at that moment.
        if (shareMenuEnabled)
        {
            MenuItem item =  (MenuItem)menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
                if (share != null)
                {
                    share.setShareHistoryFileName("share_history.xml");
                    share.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
    // refreshMenuItem is kept only when the refresh action is wanted, and a held progress request
    // is then shown on it.
    if (needRefreshAction)
    {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (startProgressWhenReady)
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
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // check shuffle menu item radio button
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                PlayOrder shuffleMode = getShuffleMode();

                // Any order other than SEQUENTIAL checks the shuffle on item.
                int id = R.id.shuffle_mode_off;
                if (shuffleMode == PlayOrder.SEQUENTIAL)
                {
                    id = R.id.shuffle_mode_off;
                }
                else
                {
                    id = R.id.shuffle_mode_on;
                }

                MenuItem item = subMenu.findItem(id);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        // check repeat menu item radio button
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();

                int id = R.id.repeat_mode_off;
                switch (repeatMode)
                {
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

                MenuItem item = subMenu.findItem(id);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }            
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;

        // The scroll position is saved before expanding, so updatePlaylistView can restore it once
        // the expanded playlist arrives.
        case R.id.refresh:
            savePlaylistScrollState();
            expandPlaylist();
            result = true;
            break;
            
        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;

        // Shuffle choices leave result false, so ActivityHelper and the superclass also receive
        // the item.
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        // Repeat choices are handled only when a playlist exists; otherwise the item is passed on.
        case R.id.repeat_mode_off:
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
            if (canSeek())
            {
                currentIndex = audioService.getPlaylist().getCurrentIndex();
            }
            // A service playing this playlist selects its current track's row; without one, the
            // "no current track" toast.
            if (currentIndex != -1)
            {
                getListView().setSelection(currentIndex - listOffset);
            }
            else
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;        
        }

        if (!result)
        {
            result = ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View listView, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, listView, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Each entry's item id carries the list position and its group id the action: 6 for info,
        // 1 for ring tone, 2 for notification, 3 for alarm and 4 for share. onContextItemSelected
        // adds listOffset back to the position.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the playlist has an item at that index; the
                // sound and share entries follow whenever the index is valid.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // ringtone item
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // notification sound item
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            // alarm sound item
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // share item
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        boolean result;
        // An item id of -1 goes straight to the superclass; any other id is a row position turned
        // back into a playlist index.
        if (itemId != -1)
        {
            int index = listOffset + itemId;
            switch (item.getGroupId())
            {
            case 1:
                if (ringtoneEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled)
                {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled)
                {
                    Intent intent;
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            String text = buildNowPlayingText(selectedItem);
                            if (text.length() == 0)
                            {
                                text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        selectedItem.getType().isLiveStream();
                        gettingTrackInfoItem = selectedItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;

            case 11:
                // download and play
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
                    {
                        // A bound cache service is called directly, and break then leaves the
                        // switch. Without one, a DOWNLOAD intent to AudioCacheService carries the
                        // URI and the autoplay flag instead.
                        if (cacheService != null)
                        {
                            cacheService.download(selectedItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;

            case 12:
                // download only
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.download(selectedItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;

            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        cacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            // Pause and stop act only on the service's current track of this playlist; reset and
            // autoplay off come before the request.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.reset();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.reset();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                // start the track over from the beginning
                if (audioService != null && playlist != null)
                {
                    boolean updated;
                    // The current track seeks to 0 on the service and also has its cached progress
                    // reset. Any other track only has its cached progress reset, which needs the
                    // cache service. The list is redrawn whenever either happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        updated = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                        updated = true;
                    }
                    else
                    {
                        updated = false;
                    }
                    if (updated)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // delete the cached file
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(selectedItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
                        startService(intent);
                    }
                }
                break;

            // Unknown groups return the superclass answer directly, skipping the result = true
            // below.
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    final void expandPlaylist()
    {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.action.EXPAND", null, 
                this.getApplicationContext(), Audio83058_PlaylistManager.class);

        // The seed playlist carries path, source, modes and owner but no tracks. The manager gets
        // the track resource ids, is told to save after expanding, and answers with
        // PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
        Playlist playlist = new PlaylistExpander(this).setPath("Audio83058/playlist_513004_530702_83058")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
        if (playlist != null)
        {
            Audio83058_PlaylistManager.setCurrentPlaylist(playlist);
    
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83058_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83058_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83058_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83058_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83058_playlist.json");
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Progress stays until the receiver handles the expansion result.
            showRefreshProgress();
        }
        else
        {
            // If no seed playlist can be built, the list is redrawn with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // save list state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The pending item is stored only when set, so onCreate reads null otherwise.
        if (gettingTrackInfoItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", infoDialogShown);
        if (infoDialogShown && trackInfoView != null)
        {
            // save scroll position of track info dialog
            View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
            // Only a shown dialog with a scroll view stores an offset; otherwise onCreate reads
            // the default of 0.
            if (scrollView != null)
            {
                infoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }

        // save track info for onPrepareDialog()
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDetails);

        // save playlist manager state
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // save the track title text
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override 
    protected void onResume() 
    { 
        super.onResume();
    
        // The saved list state is applied once and then dropped, so later resumes do not jump back
        // to it.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks retainingConfig before the superclass answers; onPause clears it again.
     */
    @Override 
    public Object onRetainNonConfigurationInstance() 
    {
        // remember that the activity is being recreated for a configuration change
        retainingConfig = true;
    
        return super.onRetainNonConfigurationInstance(); 
    }

    @Override 
    protected void onPause() 
    { 
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved after the superclass pause on every pause.
        savePlaylistScrollState();
        retainingConfig = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only an expandable playlist is refreshed. An EXPANDED status expands again, and a SAVED
        // status reloads with a one day limit of 86,400,000; any other status leaves the list as
        // it is.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio83058_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = (1000 * 60 * 60 * 24);
                loadPlaylist(maxAge);                
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), themeStyle);

        // Bind to Service
        playbackType = PodcastPreferences.getPlayerType(this);
        // The service is bound only if neither connected nor already requested, with the START
        // action and player type 0 in the intent.
        if (!serviceConnected)
        {
            if (!bindRequested)
            {
                bindRequested = true;
                Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
        // The cache service binds under the same rule with its own pair of flags.
        if (!cacheServiceBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        
        // register receiver to get service state notifications
        if (audioServiceReceiver == null)
        {
            // Each receiver is created and registered only when its field is null, and onStop
            // unregisters it and sets the field back to null.
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio83058$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        // register receiver to get set ringtone service notifications
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio83058$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83058.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio83058$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the service connection completes, canSeek is false, so this only disables the
        // seek bar.
        updateSeekBar();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved only when expandable and when the manager is not already saving or
        // expanding it.
        if (playlistExpandable && !Audio83058_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // The cache state pass is cancelled so it does not touch the list after the activity
        // stops.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding happens after a completed or a merely requested bind, and clearing both flags
        // lets the next onStart bind again.
        if (serviceConnected || bindRequested)
        {
            // Unbind from service
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceBound || cacheBindRequested)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }

        // unregister receivers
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

        trackTitleView = null; // make sure we update it when we recreate the view
        seekBar = null; // make sure we update it when we recreate the view since it might be stale already

        // Any held or shown refresh progress is dropped.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        // The running info loader is cancelled and the pending item dropped, so a late result has
        // no item to use.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfoItem = null;

        if (progressTimer != null)
        {
            progressTimer.stop();
        }
        // The timer is stopped before the service reference is dropped.
        audioService = null; // make sure we don't hold a reference on our way out the door

        if (albumArtView != null)
        {
            // release the drawables so the bitmaps can be garbage collected
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;            
        }
    }

}
