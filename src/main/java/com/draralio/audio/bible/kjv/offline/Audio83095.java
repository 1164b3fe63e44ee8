/*
 * Drives one playlist screen. In onCreate the playlist is loaded from file, expanded, or built
 * from resource arrays, then bound to a PlaylistAdapter and kept in step with AudioService, which
 * is handed the playlist at each change. The activity reaches the service through the bound object
 * and through action intents, and three receiver classes read and write its package-visible fields
 * directly. Repeat and shuffle modes are stored in the shared preferences file named after
 * AudioActivity and override whatever a playlist carries; the list scroll position is stored in
 * the activity's own preferences. Context menus encode the action as group id and the list
 * position as item id.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one playlist. While started it binds to AudioService, sends it play, pause,
 * stop, previous and next intents, and receives broadcasts from the service,
 * Audio83095_PlaylistManager and SetRingtoneService. All of these receivers are registered in
 * onStart and unregistered in onStop.
 */
public class Audio83095 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sIsFirstLaunch = true;
    
    /**
     * Refresh action found in the options menu. It is null before onCreateOptionsMenu runs and
     * whenever refresh is removed, and showProgressAction needs it to show the spinner.
     */
    private MenuItem refreshMenuItem = null;
    /**
     * Set when a spinner is asked for before the menu exists; onCreateOptionsMenu shows the
     * spinner once refreshMenuItem is found. The flag is saved across recreation.
     */
    private boolean progressPending = false;
    /**
     * Whether the refresh item stays in the options menu; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction = false;
    /**
     * True when the track arrays describe a playlist the manager loads and expands. It gates the
     * file load in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable = false;
    /**
     * While true, bindListAdapter may start track 0 once both the playlist and the service exist,
     * and then clears it; onCreate resets it to false.
     */
    boolean needsInitialSync;
    private boolean retainingConfiguration = false;
    /**
     * Feature switches, checked both when the context menu is built and when its items are
     * handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Whether the track info dialog is up. It is saved across recreation, and when set, onCreate
     * loads the playlist with a max age of zero.
     */
    boolean showingTrackInfo;
    private boolean shareMenuEnabled = true;
    /**
     * Added to every list position to get a playlist index, and subtracted again when
     * goto_current_track selects a row.
     */
    private int listOffset;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in from ActivityHelper.
     */
    int themeIndex = -1;
    /**
     * A single reused toast, so rapid mode toggles replace the shown text instead of queueing
     * toasts.
     */
    private Toast statusToast;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Running cache-state task. refreshViews cancels and replaces it, and onStop cancels it.
     */
    private Audio83095CacheSyncTask trackInfoLoadTask;
    /**
     * Item whose track info is being fetched for dialog 3. It is saved as a Parcelable, so a
     * recreated activity knows a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private View trackInfoView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;
    /**
     * The screen's playlist; it may be null until loaded, and it is replaced wholesale when the
     * manager loads or expands a playlist.
     */
    Playlist playlist;
    private PlayerType playlistSourceType = PlayerType.STREAM;
    /**
     * Bound service object. It is null until the playback connection supplies it, and again after
     * onDestroy, so controls check it before use.
     */
    AudioService audioService;
    /**
     * Bind bookkeeping. The requested flag is set when bindService is called, so onStart and
     * playTrack don't bind twice, and onStop unbinds if either flag is set.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private Audio83095$AudioServiceReceiver audioServiceReceiver;
    private Audio83095$SetRingtoneReceiver setRingtoneReceiver;
    private Audio83095$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Bound cache service. When it is null, downloads and deletes go as intents to
     * AudioCacheService instead.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound = false;
    private boolean cacheBindRequested = false;
    /**
     * Shared by all instances; asked in onCreate whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    boolean activeFlag = false;
    /**
     * Posts track-info results and error toasts so that they run after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Connection for AudioService. It is passed to bindService in onStart and playTrack, and to
     * unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Audio83095PlaybackConnection(this);
    /**
     * Connection used to bind AudioCacheService in onStart, and to unbind it in onStop.
     */
    private ServiceConnection playlistServiceConnection = new Audio83095CacheConnection(this);
    /**
     * Timer that blinks currentTimeView. It is started on Paused and stopped on Playing,
     * Preparing, Stopped and in onDestroy.
     */
    RepeatingTimer fadeHelper = new RepeatingTimer(new Audio83095BlinkRunnable(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds playback running.
     */
    Runnable progressRunnable = new Audio83095ProgressUpdater(this);
    /**
     * Track info dialog contents and scroll offset. They are saved across recreation so that
     * dialog 2 can be filled again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running metadata fetch for dialog 3; onDestroy cancels it.
     */
    Cancelable trackInfoTask;
    
    /**
     * Builds the "listening to" text for an item. A titled item gives "T (Ar, Al, Y)", and any
     * empty parts are dropped: title "T" with only year "Y" gives "T (Y)". An untitled item gives
     * its URI alone, with no metadata. A null item, or one with neither title nor URI, gives an
     * empty string. A non-empty result is passed through R.string.listening_to; an empty one gives
     * "" so the caller falls back to the app title.
     */
    private String describeTrack(AudioItem audioItem)
    {
    	String result;
    	
    	if (audioItem != null)
    	{
    		result = audioItem.getTitle();
    		if (result == null || result.length() <= 0)
    		{
    			result = audioItem.getUri();
    			if (result == null || result.length() <= 0)
    				result = "";
    			else
    				result = audioItem.getUri();
    		}
    		else
    		{
        		String artist;
        		String album;
        		String year;
        		boolean haveArtist;
        		boolean haveAlbum;
        		boolean haveYear;
        		
        		artist = audioItem.getArtist();
        		album = audioItem.getAlbum();
        		year = audioItem.getYear();
        		haveArtist = (artist != null && artist.length() > 0);
        		haveAlbum = (album != null && album.length() > 0);
        		haveYear = (year != null && year.length() > 0);
        		if (haveArtist || haveAlbum || haveYear)
        		{
	        		result += " (";
	        		// For example, title "T" with artist "A" and year "Y" but no album gives "T
	        		// (A, Y)".
	        		if (haveArtist)
	        		{
	        			result += artist;
	            		if (haveAlbum)
	            			result += ", " + album;
	            		if (haveYear)
	            			result += ", " + year;
	        		}
	        		else
	        		{
	            		if (haveAlbum)
	            		{
	            			result += album;
		            		if (haveYear)
		            			result += ", " + year;
	            		}
	            		else
	            		{
		            		if (haveYear)
		            			result += year;
	            		}
	        		}
	        		result += ")";
        		}
	        	
	        	// For a titled item that asks for its URI, the URI follows after a space, as in "T
	        	// (Y) " followed by the URI.
	        	if (audioItem.shouldShowUri())
	        	{
	        		if (result.length() > 0)
	        			result += " ";
	        		result += audioItem.getUri();
	        	}
    		}
    	}
    	else
    		result = "";
    	
    	result = result.length() > 0 ? getString(R.string.listening_to, result) : "";
    	
    	return result;
    }
    
    /**
     * Sends one playlist item to SetRingtoneService. First it runs a series of checks, each ending
     * in a long toast and a return: storage mounted, playlist present, index valid, item not a
     * live stream, and, for ringtones only, isPhoneIdle true.
     */
    private void setAsSound(int index, int ringtoneType)
    {
    	AudioItem audioItem;
    	Intent setRingtoneIntent;
    	String message;
    	
    	// Make sure the external storage volume is mounted.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false)
    	{
    		// getRingtoneTypeLabel throws for any type other than alarm, notification or ringtone,
    		// so ringtoneType must be one of those three.
    		message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// Get the playlist items.
    	if (playlist == null)
    	{
    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		return;
    	}

    	// Get the item identified by the context menu.
    	if (playlist.isValidIndex(index))
    		audioItem = playlist.getItem(index);
    	else
    		audioItem = null;
    	
    	// Both an invalid index and a null slot end here.
    	if (audioItem == null)
    	{
    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	if (audioItem.getType().isLiveStream())
    	{
    		message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// isPhoneIdle is false only on a device whose telephony reports PHONE_TYPE_NONE, so on
    	// such a device ringtones are refused while notification and alarm sounds pass.
    	if (isPhoneIdle() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE)
    	{
    		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	setRingtoneIntent = new Intent(this, SetRingtoneService.class);
    	// The playlist folder goes along with the item because asset URIs here are relative to it,
    	// as onPrepareDialog shows when it opens folder/uri.
    	setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", audioItem);
    	setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    	setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    	startService(setRingtoneIntent);
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds.
     * For example, 24*60*60*1000 = 86,400,000 allows a one-day-old file, and 0 is used while the
     * track info dialog is restored. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge)
    {
    	Intent loadIntent;
    	
    	loadIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.LOAD", null, this, Audio83095_PlaylistManager.class);
    	// The same file name, "Audio83095_playlist.json", is built in expandPlaylist and
    	// savePlaylist. Change all three together.
    	loadIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83095" + "_" + "playlist" + ".json");
    	loadIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(loadIntent);
    }
    
    /**
     * Attaches the playlist to the list. It creates the PlaylistAdapter on the first call and
     * swaps its playlist on later calls, then restores the scroll position saved by
     * saveListPosition. It runs again after each load or expansion.
     */
    @SuppressWarnings("deprecation")
	void bindListAdapter(ListView listView)
    {
    	SharedPreferences settings;
    	
    	if (listView != null)
    	{
	        if (getListAdapter() == null)
	        {
			   	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83095));
	        }
	        else
	        {
	        	PlaylistAdapter playlistAdapter;
	        	
	        	playlistAdapter = ((PlaylistAdapter)(getListAdapter()));
	        	if (playlistAdapter != null)
	        		((PlaylistAdapter)(getListAdapter())).setPlaylist(playlist);
	        }
	        
	        settings = getPreferences(MODE_PRIVATE);
	        if (settings != null)
	        {
	        	int listIndex;
	        	int listTop;
	        	
	        	listIndex = settings.getInt("listIndex", 0);
	        	listTop = settings.getInt("listTop", 0);
	        	// The defaults 0 and 0 scroll to the top when no position was saved.
	        	getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        
	        // With needsInitialSync set, track 0 starts if the service asks for autoplay, or if it
	        // is idle and holds a different playlist. The flag is cleared once both the playlist
	        // and the service exist, even when nothing starts.
	        if (needsInitialSync && playlist != null && audioService != null)
	        {
	        	boolean sameAsAudioServicePLaylist;
	        	
	        	sameAsAudioServicePLaylist = playlist.isSamePlaylist(audioService.getPlaylist());        			
	        	if (audioService.shouldAutoPlay() || (audioService.isIdle() && !sameAsAudioServicePLaylist))
	        		playTrack(0);
	        	needsInitialSync = false;
	        }
    	}
    }
    
    /**
     * Only SHUFFLE shows the shuffle-on icon; SEQUENTIAL and any other value show shuffle-off.
     */
    void updateShuffleIndicator(PlayOrder shuffleMode)
    {
        ImageView shuffleImage;
        
        shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
        {
            switch (shuffleMode)
            {
            case SEQUENTIAL:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
                
            case SHUFFLE:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
                
            default:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies a play order to this screen's playlist and to the service's, updates the indicator,
     * and stores the order as PLAYLIST_MODE, which getShuffleMode reads back. A null or empty
     * toastMessage, as from the options menu, shows no toast.
     */
    private void setShuffleMode(PlayOrder playOrder, String toastMessage)
    {
    	Playlist servicePlaylist = null;
        
        if (playlist != null)
        {
        	// Selecting SHUFFLE reshuffles this playlist each time, even if it was already
        	// shuffled.
        	playlist.setPlayOrder(playOrder);
        	if (playOrder == PlayOrder.SHUFFLE)
        		playlist.shuffle();
        }
        
        if (audioService != null)
        	servicePlaylist = audioService.getPlaylist(); 
        if (servicePlaylist != null)
        {
        	servicePlaylist.setPlayOrder(playOrder);
        	if (playOrder == PlayOrder.SHUFFLE)
        	{
	        	// The service's copy is reshuffled only when its order differs from this
	        	// playlist's, or when this screen has no playlist.
	        	if (playlist == null || servicePlaylist.hasSameOrder(playlist) == false)
	        		servicePlaylist.shuffle();
        	}
        }
		
        updateShuffleIndicator(playOrder);
        
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
        		editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
    }
    
    /**
     * Any value other than the three known modes falls back to the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatImage;
        
        repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
        {
            switch (repeatMode)
            {
            case OFF:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
                
            case ALL_TRACKS:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
                
            case ONE_TRACK:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
                
            default:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Sets repeat on the service and on this playlist independently, skipping whichever is null,
     * then updates the indicator and stores REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
    {
    	if (audioService != null)
    		audioService.setRepeatMode(repeatMode);
    	if (playlist != null)
    		playlist.setRepeatMode(repeatMode);
        
        updateRepeatIndicator(repeatMode);
		
        SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
        		editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
    }
    
    /**
     * Reuses one Toast, so calls in quick succession replace its text instead of queueing; null or
     * empty messages are dropped.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
	    	if (statusToast == null)
	        	statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (statusToast != null)
	    	{
	    		statusToast.setText(message);
	    		statusToast.show();
	    	}
    	}
    } 
    
    /**
     * Exactly one of play and pause is visible. Pause shows only when enabled is true and the
     * service is on this playlist, so updatePlayPauseButtons(true) while another playlist plays
     * still shows play. Each button is looked up again while its field is null.
     */
    void updatePlayPauseButtons(boolean enabled)
    {
    	boolean showingPause = false;
    	
        if (enabled)
        {
        	if (isPlayingThisPlaylist())
        		showingPause = true;
        }
        
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
        	if (showingPause)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
        	if (showingPause)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }
    }
    
    // Whether the given URI has a file in the audio cache.
    boolean isCached(String uri)
    {
    	// Checks the file at the path the cache service gives for the URI. The result is false
    	// when that service is unbound or the URI is null or empty.
    	return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Hands this playlist to the service, turns autoplay off and starts trackIndex through a play
     * intent. Nothing happens when the service object is null or the adapter has no item at that
     * index. The service is bound here if it isn't already; otherwise the seek bar is refreshed at
     * once.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        	playlist.setCurrentIndex(trackIndex);
        
        // getListAdapter must already be set; the adapter item at trackIndex only decides whether
        // to start, and the service is sent the index itself.
        AudioItem audioItem = (AudioItem)(getListAdapter().getItem(trackIndex));
        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            
            audioIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);
            // Clearing trackTitleView makes the next updateSeekBar read the title from the service
            // again.
            trackTitleView = null;
            if (!serviceBound)
            {
                // Marking the bind as requested keeps onStart from binding a second time.
                serviceBindRequested = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            	updateSeekBar();
        }
    }
    
    private void setTotalTime(String formattedTime)
    {
    	if (totalTimeView == null)
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	if (totalTimeView != null)
    		totalTimeView.setText(formattedTime);
    }
    
    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type)
    {
    	String result;
    	
    	switch (type)
    	{
    	case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    		
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    		
    	case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    		
    	default:
    		throw new java.lang.IllegalArgumentException("Invalid type: " + String.valueOf(type));
    	}
    	
    	return result;
    }
    
    void setCurrentTime(String formattedTime)
    {
    	if (currentTimeView == null)
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	if (currentTimeView != null)
   	    	currentTimeView.setText(formattedTime);
    }
    
    /**
     * The text is stored in statusText even when no title view is found, so the receivers'
     * no-track checks and the saved state still see it.
     */
    final void setTrackTitle(String title)
    {
    	statusText = title;
    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * Builds a fresh playlist for the path with the saved modes and publishes it as the manager's
     * current playlist. It then asks the manager to expand it from the four resource arrays and
     * save it afterwards. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    final void expandPlaylist()
    {
    	Intent expandIntent;
    	PlaylistExpander expander;
    	Playlist expandedPlaylist;
    	
    	expandIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83095_PlaylistManager.class);
    	expander = new PlaylistExpander(this);
    	expander = expander.setPath("Audio83095/playlist_513004_530702_83095");
    	expander = expander.setSource(PlaylistSource.AUTOMATIC);
    	expander = expander.setPlayOrder(getShuffleMode());
    	expander = expander.setRepeatMode(getRepeatMode());
    	expander = expander.setOwner(getClass().getName());			
    	expandedPlaylist = expander.build();
    	if (expandedPlaylist != null)
    	{
    		Audio83095_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83095_track_files);
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83095_track_titles);
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83095_track_descriptions);
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83095_track_types);
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83095" + "_" + "playlist" + ".json");
        	expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(expandIntent);
        	
        	showProgressAction();
    	}
    	else
    	{
    		// If the expander builds nothing, the list is bound to whatever playlist this screen
    		// already has, which may be null.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		bindListAdapter(getListView());
    	}
    }
    
    /**
     * The stored preference wins. The playlist, service and OFF fallbacks run only when prefs is
     * null, because valueOf never returns null. With nothing stored, the default name gives OFF; a
     * stored name that matches no RepeatMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
    	SharedPreferences prefs;
    	RepeatMode repeatMode = null;
    	
		prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		
		return repeatMode;
    }
    
    /**
     * Same rule as getRepeatMode, for PLAYLIST_MODE. With nothing stored the result is SEQUENTIAL,
     * and an unknown stored name throws.
     */
    final PlayOrder getShuffleMode()
    {
    	SharedPreferences prefs;
    	PlayOrder shuffleMode = null;
    	
    	prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode= playlist.getPlayOrder();
			else if (audioService != null)
				shuffleMode = audioService.getPlayOrder();
			else
				shuffleMode = PlayOrder.SEQUENTIAL;
		}
		return shuffleMode; 
    }
    
    /**
     * Stores the first visible row and its pixel offset in the activity's own preferences, where
     * bindListAdapter reads them back, together with the playlist's state and current track. For
     * example, row 5 scrolled 12 pixels above the top saves listIndex 5 and listTop -12.
     */
    private void saveListPosition()
    {
        int topIndex;
        int topOffset;
        View topView;
        SharedPreferences settings;
        
        topIndex = getListView().getFirstVisiblePosition();
        topView = getListView().getChildAt(0);
        // An empty list has no child views, so the offset is 0.
        topOffset = (topView == null) ? 0 : topView.getTop();
        settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
        	SharedPreferences.Editor editor;
        	
        	editor = settings.edit();
        	if (editor != null)
        	{
        		editor.putInt("listIndex", topIndex);
        		editor.putInt("listTop", topOffset);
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
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews()
    {
    	if (trackInfoLoadTask != null)
    	{
    		// Once an AsyncTask is cancelled, its onPostExecute is not called, so only the new
    		// task can redraw the list.
    		trackInfoLoadTask.cancel(true);
    	}
    	trackInfoLoadTask = new Audio83095CacheSyncTask();
    	// activity must be set before execute, because the task reads it on its background thread.
    	trackInfoLoadTask.activity = this;
    	trackInfoLoadTask.execute();
    }
    
    /**
     * True only when a service is bound and its playlist isSamePlaylist as this one; it says
     * nothing about whether playback is running.
     */
    final boolean isPlayingThisPlaylist()
    {
    	if (audioService == null || playlist == null || playlist.isSamePlaylist(audioService.getPlaylist()) == false)
    		return false;
    	return true;
    }
    
    /**
     * True when there is no TelephonyManager or the device reports any phone type, and false only
     * for PHONE_TYPE_NONE; the call state is not read.
     */
    private boolean isPhoneIdle()
    {
    	TelephonyManager telephonyManager;
    	boolean phoneIdle = true;
    	
    	telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			phoneIdle = true;
		else
			phoneIdle = false;
		
		return phoneIdle;
    }
    
    /**
     * Build a share intent.
     */
    private Intent buildShareIntent()
    {
        Intent shareIntent;
        String extraText = "";
        
        // A prepared service supplies the now-playing text, unless that text is the no-track
        // string, and the URI is added when the current item asks for it.
        if (audioService != null && audioService.isPrepared())
        {
        	String trackTitle;
        	AudioItem item;
        	
        	trackTitle = audioService.getNowPlayingText();
        	if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false)
        		extraText = getString(R.string.listening_to, trackTitle);
        	
        	item = audioService.getCurrentItem();
        	if (item != null)
        	{
	        	if (item.shouldShowUri())
	        	{
	        		if (extraText.length() > 0)
	        			extraText += " ";
	        		extraText += item.getUri();
	        	}
        	}
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
        {
        	AudioItem audioItem;
        	
        	// Without a prepared service, the playlist's current item is described instead,
        	// provided a current index is set.
        	audioItem = this.playlist.getCurrentItem();
        	extraText = describeTrack(audioItem);
        }
        
    	// Any path that produced no text falls back to "listening to" plus the app title for the
    	// current theme.
    	if (extraText.length() == 0)
    		extraText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeIndex));
        
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            
        return shareIntent;
    }
    
    /**
     * Puts the indeterminate spinner on the refresh item. If the menu isn't built yet, the request
     * is kept in progressPending for onCreateOptionsMenu.
     */
    private void showProgressAction()
    {
    	if (this.refreshMenuItem != null)
    	{
	    	this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	this.progressPending = false;
    	}
    	else
    	{
    		this.progressPending = true;
    	}
    }
    
    /**
     * Also clears progressPending, so a spinner requested before the menu existed is dropped as
     * well.
     */
    final void hideProgressAction()
    {
    	if (this.refreshMenuItem != null)
        	this.refreshMenuItem.setActionView(null);
    	this.progressPending = false;
    }
    
    /**
     * Looks the seek bar up again on every call, since onStop sets it to null, and enables it only
     * when the service is on this playlist. Each enabled call also attaches a new listener to the
     * bar.
     */
    final void updateSeekBar()
    {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null)
    	{
	        if (audioService != null && isPlayingThisPlaylist())
	        {
	            seekBar.setEnabled(true);
	            // When the service is not prepared, progress goes to 0 and the old max and times
	            // are kept.
	            if (audioService.isPrepared())
	            {
	                seekBar.setMax(audioService.getDuration());
	                // The title is fetched only when the view reference was cleared, as after
	                // playTrack or onStop.
	                if (trackTitleView == null)
	                	setTrackTitle(audioService.getNowPlayingText());
	                int currentTime = audioService.getPosition();
	                // A position or duration of -1 shows as 0:00, and a -1 position sets progress
	                // to 0.
	                if (currentTime != -1)
	                {
	                    seekBar.setProgress(currentTime/1);
	                    setCurrentTime(TimeFormatter.format(currentTime));
	                }
	                else
	                {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	                int totalTime = audioService.getDuration();
	                if (totalTime != -1)
	                	setTotalTime(TimeFormatter.format(totalTime));
	                else
	                	setTotalTime("0:00");
	                if (audioService.isPlaying())
	                {
	                    // Removing the pending runnable first keeps repeated calls from stacking
	                    // several updates per second.
	                    seekBar.removeCallbacks(progressRunnable);
	                    seekBar.postDelayed(progressRunnable, 1000);
	                }
	            }
	            else
	                seekBar.setProgress(0);
	            seekBar.setOnSeekBarChangeListener(new Audio83095SeekBarListener(this));
	            updatePlayPauseButtons(audioService.isPlaying());
	        }
	        else
	            seekBar.setEnabled(false);
    	}
    }
    
    /**
     * Publishes this playlist to the manager and asks it to write the same JSON file that
     * loadPlaylist reads; completion arrives as PLAYLIST_SAVED.
     */
    final void savePlaylist()
    {
    	Intent saveIntent;
    	
    	// Save the current playlist.
    	saveIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.SAVE", null, this, Audio83095_PlaylistManager.class);
    	saveIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83095" + "_" + "playlist" + ".json");
    	Audio83095_PlaylistManager.setCurrentPlaylist(playlist);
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
     * Handles the control bar. Play hands this playlist to the service and starts at the
     * playlist's current index, or 0 without a playlist; pause and stop only send intents. Shuffle
     * toggles, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;
        
	    if (v != null)
	    {
	        int id = v.getId();
	        if (id == R.id.play)
	        {
	            if (audioService != null)
	            {
	                audioService.setPlaylist(playlist);
	                audioService.reset();
	                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                // A playlist with no current index sends that index unchanged; the service
	                // decides what to do with it.
	                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.pause)
	        {
	            if (audioService != null)
	            {
	                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(intent);
	            }
	        }
	        else if (id == R.id.stop)
	        {
	            if (audioService != null)
	            {
				    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    startService(intent);
	            }
	        }
	        else if (id == R.id.prev)
	        {
	            // When the service is on another playlist, prev and next only move this playlist's
	            // current index and redraw, without playing.
	            if (isPlayingThisPlaylist())
	            {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
	            }
	            else
	            {
	            	if (playlist != null)
	            	{
	            		playlist.previous();
		            	BaseAdapter listAdapter = ((BaseAdapter)getListAdapter());
		            	if (listAdapter != null)
		            		listAdapter.notifyDataSetChanged();
	            	}
	            	else
	            	{
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
	            }
	        }
	        else if (id == R.id.next)
	        {
	            if (isPlayingThisPlaylist())
	            {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
	            }
	            else
	            {
	            	if (playlist != null)
	            	{
	            		playlist.advance(AdvanceReason.MANUAL);
	            		BaseAdapter listAdapter = ((BaseAdapter)getListAdapter());
	            		if (listAdapter != null)
	            			listAdapter.notifyDataSetChanged();
	            	}
	            	else
	            	{
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
	            }
	        }
	        else if (id == R.id.indicator_shuffle_box)
	        {
	        	if (getShuffleMode() == PlayOrder.SEQUENTIAL)
	        		setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	else
	        		setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        }
	        else if (id == R.id.indicator_repeat_box)
	        {
	        	// Each tap moves to the next mode in the cycle and shows its toast.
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
	        	}
	        }
	    }
    }
    
    /**
     * The group id picks the action and the item id carries the list position set in
     * onCreateContextMenu. Item id -1 and unknown groups go to the superclass. Feature flags are
     * checked again here, so a disabled action does nothing even if its item was shown.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        
        int itemId;
        
        itemId = item.getItemId();
        if (itemId != -1)
        {
        	AudioItem audioItem;
        	// For example, row 4 with listOffset 0 gives playlist index 4.
        	int index = this.listOffset + itemId;
                     
            switch (item.getGroupId())
            {
            case 1: // Ringtone
            	if (ringtoneEnabled)
            	{
            		setAsSound(index, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
           
            case 2: // Notification sound
            	if (notificationSoundEnabled)
            	{
            		setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            	
            case 3: // Alarm sound
            	if (alarmSoundEnabled)
            	{
            		setAsSound(index, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            	
            case 4: // Share this
            	// Share builds its text with describeTrack, with the app-title fallback when that
            	// is empty, and starts ACTION_SEND only when an item was found.
            	Intent intent = null;
            	if (shareEnabled)
            	{
	            	if (playlist != null)
	            	{
	            		audioItem = playlist.getItem(index);
	            		String shareText;
	            		
	            		if (audioItem != null)
	            		{
	            			shareText = describeTrack(audioItem);
		            		if (shareText.length() == 0)
		            			shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeIndex));
	            			intent = new Intent(Intent.ACTION_SEND);
			            	intent.setType("text/plain");
			            	intent.putExtra(Intent.EXTRA_TEXT, shareText);
	            		}
	            		else
	            		{
	            			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            		}
	            	}
	            	else
	            	{
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
	            	if (intent != null)
            			startActivity(intent);
            	}
            	break;
            	
            case 6: // Track info
            	if (playlist != null)
            	{
	            	audioItem = playlist.getItem(index);
	            	if (audioItem != null)
	            	{
	            		audioItem.getType().isLiveStream();
                    	// The item is kept and dialog 3 is shown; onPrepareDialog then starts the
                    	// fetch for it.
                    	pendingTrackInfoItem = audioItem;
                    	showDialog(3);
	            	}
            	}
            	break;
            	
            case 11: // Download and play
            	if (playlist != null)
            	{
	            	audioItem = playlist.getItem(index);
	            	if (audioItem != null)
	            	{
	            		// Only downloadable items that are not live streams are fetched. A bound
	            		// cache service is called directly; otherwise a DOWNLOAD intent is sent
	            		// with AUTOPLAY true.
	            		if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
	            		{
	            			if (cacheService != null)
	            			{
	            				// The third argument, true here and false in "download for later",
	            				// matches the AUTOPLAY extra of the intent path.
	            				cacheService.download(audioItem.getUri(), false, true);
	            			}
	            			else
	            			{
	                        	Intent downloadIntent;
	
	            	        	downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            	        	downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
	            	        	downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
	            	        	startService(downloadIntent);
	            			}
	            		}
	            	}
            	}
            	break;
            	
            case 12: // Download for later
            	if (playlist != null)
            	{
	            	audioItem = playlist.getItem(index);
	            	if (audioItem != null)
	            	{
	            		if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
	            		{
	            			if (cacheService != null)
	            			{
	            				cacheService.download(audioItem.getUri(), false, false);
	            			}
	            			else
	            			{
	                        	Intent downloadIntent;
	
	            	        	downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            	        	downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
	            	        	downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
	            	        	startService(downloadIntent);
	            			}
	            		}
	            	}
            	}
            	break;
            	
            case 13: // Cancel download
            	// Cancelling needs a bound cache service; there is no intent path here.
            	if (playlist != null && cacheService != null)
            	{
	            	audioItem = playlist.getItem(index);
	            	if (audioItem != null)
	            	{
	            		cacheService.cancelDownload(audioItem.getUri());
	            	}
            	}
            	break;

            // Groups 14 and 15 both start the row's track.
            case 14: // Play
            	playTrack(index);
            	break;
            	
            case 15:
            	playTrack(index);
            	break;
            	
            case 16: // Pause
            	// Pause, stop and reset act only on the current item of the playlist the service
            	// is playing; the service is reset and autoplay turned off before the intent goes
            	// out.
            	if (audioService != null && playlist != null)
            	{
            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
            		{
            			audioService.reset();
            			audioService.setAutoPlay(false);
            			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            		}
            	}
            	break;
            	
            case 17: // Stop
            	if (audioService != null && playlist != null)
            	{
            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
            		{
            			audioService.reset();
            			audioService.setAutoPlay(false);
            			startService(new Intent(audioService.getStopAction(), null, Audio83095.this, audioService.getClass()));
            		}
            	}
            	break;
            	
            // For the current track, playback seeks to 0 and any stored progress is zeroed. For
            // another track, only the stored progress is zeroed, which needs the cache service.
            // With no cache service and a non-current track, changed stays false and the list is
            // not redrawn.
            case 18: // Reset progress
            	if (audioService != null && playlist != null)
            	{
            		boolean changed;
            		
            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
            		{
            			audioService.reset();
            			audioService.setAutoPlay(false);
            			audioService.seekTo(0);
                		if (cacheService != null)
                			cacheService.setProgress(playlist.getItemUri(index), 0);
                		changed = true;
            		}
            		else if (cacheService != null)
            		{
            			cacheService.setProgress(playlist.getItemUri(index), 0);
            			changed = true;
            		}
            		else
            			changed = false;
            		
            		if (changed)
            		{
	            		BaseAdapter listAdapter;
	            		
	            		listAdapter = (BaseAdapter)getListAdapter();
	            		if (listAdapter != null)
	            			listAdapter.notifyDataSetChanged();
            		}
            	}
            	break;
            	
            // Deletes through the bound cache service, or through a DELETE intent when it isn't
            // bound.
            case 19: // Delete download
            	if (playlist != null)
            	{
	            	audioItem = playlist.getItem(index);
	            	if (audioItem != null)
	            	{
	            		if (cacheService != null)
	            		{
	            			cacheService.deleteItem(audioItem.getUri());
	            		}
	            		else
	            		{
	                    	Intent deleteIntent;
	
	        	        	deleteIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        	        	deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
	        	        	startService(deleteIntent);
	            		}
	            	}
            	}
            	break;
            	
            default:
            	result = super.onContextItemSelected(item);
            	break;
            }
        }
        else
        {
        	result = super.onContextItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * Builds the screen in order: content view and inflated controls, click listeners, theme and
     * action bar, context menu, restored dialog and spinner state, then the playlist. If the
     * manager is idle, an expandable playlist is loaded from file and bound later by the receiver,
     * and any other is built from the resource arrays and bound here. If the manager is busy, only
     * the flags are set and the receiver binds when it finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        View view;
        View backgroundFrostingView;
        boolean lastShowingTrackInfo = false;
        WindowManager winman; 
        Display display;
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

	    ViewStub audioControls = (ViewStub)findViewById(R.id.music_controls);
	    if (audioControls != null)
	    {
		    audioControls.setLayoutResource(R.layout.music_controls);
		    // With View.NO_ID, the inflated controls keep the ID from their own layout.
		    audioControls.setInflatedId(View.NO_ID);
		    view = audioControls.inflate();
		    if (view == null)
		    	audioControls.setVisibility(View.GONE);
		    else
		    {
		    	TextView textView;
		    	
		    	textView = (TextView)view.findViewById(R.id.track_title);
		    	if (textView != null)
		    	{
		    		// A color string that fails to parse leaves the layout's color unchanged.
		    		try
		    		{
		    			textView.setTextColor(ColorParser.parseColor("#bebebe"));
		    		}
		    		catch (IllegalArgumentException e)
		    		{
		    		}
		    	}
		    }
	    }
	    
	    if (playButton == null)
	    	playButton = (ImageButton)findViewById(R.id.play);
	    if (playButton != null)
	    	playButton.setOnClickListener(this);
	    
	    if (pauseButton == null)
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    if (pauseButton != null)
	    	pauseButton.setOnClickListener(this);
	    
	    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
	    if (prevButton != null)
		    prevButton.setOnClickListener(this);

	    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
	    if (nextButton != null)
		    nextButton.setOnClickListener(this);
	     
	    view = findViewById(R.id.indicator_shuffle_box);
	    if (view != null)
	    	view.setOnClickListener(this);
	    
	    view = findViewById(R.id.indicator_repeat_box);
	    if (view != null)
	    	view.setOnClickListener(this);
	    
	    // The theme index is resolved once and reused by the action bar, onStart and the share
	    // fallback text.
	    if (themeIndex == -1)
	    	themeIndex = ActivityHelper.getThemeId(this);
	    
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityHelper.setupActionBar(actionBar, false, Audio83095.themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
		}
	    
	    ListView listView = getListView();
	    registerForContextMenu(listView);
	      
	    backgroundFrostingView = findViewById(R.id.background_frosting);
	    if (backgroundFrostingView != null)
	    	backgroundFrostingView.setBackgroundColor(0x7f333333);
	    
	    if (savedInstanceState != null)
	    {
	    	// The dialog and spinner state saved in onSaveInstanceState are read back under the
	    	// same keys.
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	// A saved pending item means a track info fetch was interrupted, which counts as
	    	// showing track info for the load below.
	    	if (pendingTrackInfoItem != null)
	    		lastShowingTrackInfo = true;
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	this.statusText = savedInstanceState.getString("StatusText");
	    	if (this.statusText != null)
	    		setTrackTitle(statusText);
	    	
	    	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
	    }
	    
	    // The auto-start sync is off by default on every create.
	    needsInitialSync = false;
	    // Loading and expansion are started only when the manager isn't already doing one, so a
	    // recreated activity waits for the running operation's broadcast instead.
	    if (Audio83095_PlaylistManager.isLoadingOrExpanding(this) == false)
	    {
    	    playlistExpandable = Playlist.isExpandable(this, R.array.Audio83095_track_types, R.array.Audio83095_track_files);
    	    if (playlistExpandable)
    	    {
	    		needRefreshAction = true;
	    		// Max age is zero when the track info dialog is being restored.
    	    	loadPlaylist(showingTrackInfo || lastShowingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
    	    }
    	    else
    	    {
	    		// A non-expandable playlist is built here from the four arrays with the saved
	    		// modes and bound at once, with no manager broadcast.
	    		playlist = new PlaylistExpander(this).setPath("Audio83095/playlist_513004_530702_83095").setTracks(this, R.array.Audio83095_track_files, R.array.Audio83095_track_titles, R.array.Audio83095_track_descriptions, R.array.Audio83095_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    			bindListAdapter(listView);
    	    }
	    }
	    else
	    {
	    	if (savedInstanceState == null)
	    	{
	    		// Only a fresh start recomputes expandability here; a recreated activity keeps the
	    		// flags restored above.
	    		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83095_track_types, R.array.Audio83095_track_files);
	    	}
	    	// An expansion that is still running shows the spinner, or leaves it pending until the
	    	// menu exists.
	    	if (Audio83095_PlaylistManager.isExpanding(this))
	    		showProgressAction();
	    }
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	    ScreenHelper.applyTo(this);
	    
        // The display rotation is recorded at creation.
        winman = (WindowManager)getSystemService(WINDOW_SERVICE);
        display = winman.getDefaultDisplay();
        if (display != null)
        	displayRotation = display.getRotation();
    }

    /**
     * Builds the row menu with the action as group id and the raw list position as item id;
     * onContextItemSelected adds listOffset back. Rows outside the playlist get no items. Track
     * info is offered only for a non-null item, and a ringtone item also needs isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	AudioItem audioItem;
    	int index = info.position + this.listOffset;
        
    	if (playlist != null && playlist.isValidIndex(index))
    	{
        	audioItem = playlist.getItem(index);
        	if (audioItem != null)
        	{
            	menu.setHeaderTitle(audioItem.getTitle());
		    	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	}
        	else
        	{
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
            if (ringtoneEnabled)
            {
            	if (isPhoneIdle()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	}
    }
    
    /**
     * Dialog 0 is About; dialog 2 is the track info sheet, whose view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState; dialog 3 is the indeterminate "getting track info"
     * spinner with a cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	ProgressDialog  pd;
    	
    	Dialog dialog;
    	switch(id)
    	{
    	case 0:
    		dialog = AboutDialogFactory.createAboutDialog(this);
    		break;

    	case 2: // Track info
    		LayoutInflater inflater;
    		
    		inflater = LayoutInflater.from(this);
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio83095DismissClickListener(this)).setOnCancelListener(new Audio83095CancelFlagListener(this)).create();
    		break;

    	case 3: // Getting track info
    		pd = new ProgressDialog(this);
    		pd.setMessage(getString(R.string.getting_track_info));
    		pd.setIndeterminate(true);
    		pd.setOnCancelListener(new Audio83095LoadCancelListener(this));
    		dialog = pd;
    		break;
    		
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
    	return dialog;
    }
    
    /**
     * Inflates the list menu and then the default menu. The share provider gets an intent built
     * now, so it reflects the track playing when the menu was created. The refresh item stays only
     * when needRefreshAction is set, and a spinner requested earlier is shown once the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Create the options menu.
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
	            // Fetch and configure the ShareActionProvider
	        	ShareActionProvider shareProvider;
	
	        	shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (shareProvider != null)
	        	{
		            shareProvider.setShareHistoryFileName("share_history.xml");
		            shareProvider.setShareIntent(buildShareIntent());
	        	}
	        }
        }
        else
        	menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressPending)
        	{
    	    	showProgressAction();
        	}
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
       
    /**
     * Cancels a running track info fetch, stops the blink and drops the service and album art
     * references. Unbinding and unregistering have already happened in onStop.
     */
    @Override
    protected void onDestroy()
    {
		LifecycleHelper.onDestroy(this);

    	super.onDestroy();
    	
    	AudioService service;
    	
    	service = audioService;
    	
    	if (trackInfoTask != null)
    	{
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackInfoItem = null;
    	if (fadeHelper != null)
    	{
    		fadeHelper.stop();
    	}
        audioService = null;
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A tap plays the row at position plus listOffset; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	int index = position + this.listOffset;
    	
    	// Play this track.
    	if (index >= 0)
    		playTrack(index);
    	super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Shuffle items leave handled false, so after they apply they also go on to ActivityHelper and
     * the superclass. Repeat items do nothing without a playlist and then go on the same way.
     */
    @SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
        
        Intent shareIntent;        
    	
        switch (item.getItemId())
    	{
    	case R.id.stop:
    	    if (audioService != null)
    	    {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
    	    }
    	    handled = true;
    		break;
    		
    	case R.id.refresh:
    		// The scroll position is saved first, so the rebind after expansion restores it.
    		saveListPosition();
    		expandPlaylist();
    		handled = true;
    		break;
    	
    	case R.id.share:
            shareIntent = buildShareIntent();
            startActivity(shareIntent);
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
    			AudioService service = audioService;
    			if (isPlayingThisPlaylist())
    			{
    				currentIndex = service.getPlaylist().getCurrentIndex();
    			}
    		}
    		// A service playing this playlist selects its current track's row; without one, the
    		// "no current track" toast.
    		if (currentIndex != -1)
    		{
    			// The playlist index minus listOffset gives the list row.
    			getListView().setSelection(currentIndex - listOffset);
    		}
    		else
    		{
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		}
    		handled = true;
    		break;
    	}
    	
    	if (!handled)
    	{
    		handled = ActivityHelper.handleOptionsItem(this, item);
    		if (!handled)
    			handled = super.onOptionsItemSelected(item);
    	}
    	
    	return handled;
    }

    /**
     * The scroll position and current track are saved on every pause, so bindListAdapter can
     * restore them.
     */
    @Override
    protected void onPause()
    {
		LifecycleHelper.onPause(this);

		super.onPause();
        saveListPosition();

        retainingConfiguration = false;
    }

    /**
     * Dialog 2 fills each field from the trackInfo strings and hides a field, its heading and its
     * rule when the value is empty. Dialog 3 starts the fetch for pendingTrackInfoItem: a remote
     * info task for live streams, an asset task for asset items and an extract task for all
     * others. Each result goes to a callback that holds this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	AudioItem audioItem;
    	
    	super.onPrepareDialog(id, dialog);
    	if (id == 2)
    	{
    		if (showingTrackInfo && trackInfoView != null)
    		{
    			TextView artistText;
    			TextView trackText;
    			TextView yearText;
    			TextView albumText;
    			TextView shoutcastText;
    			TextView descriptionText;
    			View borderTopView;
    			View borderBottomView;
    			
    			trackText = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (trackText != null)
    			{
    				// An empty or missing title shows the "no title" string instead of hiding the
    				// row.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    					trackText.setText(trackInfoTitle);
    				else
    					trackText.setText(getString(R.string.track_has_no_title));
    			}
    			
        		borderTopView = trackInfoView.findViewById(R.id.artist_heading);
        		borderBottomView = trackInfoView.findViewById(R.id.artist_line);
    			artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			// The same show-or-hide rule is repeated below for album, year, shoutcast and
    			// description.
    			if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.GONE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.GONE);
    				if (artistText != null)
        				artistText.setVisibility(View.GONE);
    			}
    			else
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.VISIBLE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.VISIBLE);
    				if (artistText != null)
    				{
    					artistText.setText(trackInfoArtist);
        				artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			
        		borderTopView = trackInfoView.findViewById(R.id.album_heading);
        		borderBottomView = trackInfoView.findViewById(R.id.album_line);
    			albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.GONE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.GONE);
    				if (albumText != null)
        				albumText.setVisibility(View.GONE);
    			}
    			else
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.VISIBLE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.VISIBLE);
    				if (albumText != null)
    				{
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			
        		borderTopView = trackInfoView.findViewById(R.id.year_heading);
        		borderBottomView = trackInfoView.findViewById(R.id.year_line);
        		yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear == null || trackInfoYear.length() <= 0)
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.GONE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.GONE);
    				if (yearText != null)
        				yearText.setVisibility(View.GONE);
    			}
    			else
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.VISIBLE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.VISIBLE);
    				if (yearText != null)
    				{
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			
        		borderTopView = trackInfoView.findViewById(R.id.shoutcast_heading);
        		borderBottomView = trackInfoView.findViewById(R.id.shoutcast_line);
        		shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.GONE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.GONE);
    				if (shoutcastText != null)
        				shoutcastText.setVisibility(View.GONE);
    			}
    			else
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.VISIBLE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.VISIBLE);
    				if (shoutcastText != null)
    				{
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			
        		borderTopView = trackInfoView.findViewById(R.id.description_heading);
        		borderBottomView = trackInfoView.findViewById(R.id.description_line);
     			descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.GONE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.GONE);
    				if (descriptionText != null)
        				descriptionText.setVisibility(View.GONE);
    			}
    			else
    			{
    				if (borderTopView != null)
    					borderTopView.setVisibility(View.VISIBLE);
    				if (borderBottomView != null)
    					borderBottomView.setVisibility(View.VISIBLE);
    				if (descriptionText != null)
    				{
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					// The description's scroll view gets a posted runnable, so its scroll runs
    					// after layout.
    					ScrollView s = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    					if (s != null)
    					{
    						s.post(new Audio83095ScrollRunnable(this, s));
    					}
    				}
    			}
    		}
    	}
    	else if (id == 3)
    	{
    		audioItem = pendingTrackInfoItem;
    		if (audioItem != null)
    		{
    			// Live streams are queried remotely by URI rather than read from a file.
    			if (audioItem.getType().isLiveStream())
    			{
        			Audio83095StreamInfoCallback metadataCallback;
    				
        			this.pendingTrackInfoItem = audioItem;
    				metadataCallback = new Audio83095StreamInfoCallback(this, audioItem);
    				this.trackInfoTask = (new RemoteInfoTask(metadataCallback));
    				((RemoteInfoTask)this.trackInfoTask).execute(audioItem.getUri());
    			}
    			else
    			{
	            	MetadataExtractTask metadataExtractTask;
	            	
	            	pendingTrackInfoItem = audioItem;
	            	Audio83095TrackInfoCallback callback = new Audio83095TrackInfoCallback(this, audioItem);
	            	// Asset items are opened through the AssetManager, so the task receives a file
	            	// descriptor instead of a URI.
	            	if (audioItem.isAsset())
	            	{
	            		AssetFileDescriptor idx;
	            		AssetInfoTask task;
	            		
	            		task = new AssetInfoTask(callback);
	            		trackInfoTask = (task);
            			try {
            				String uri = audioItem.getUri();
            				String folder = (playlist != null) ? playlist.getFolder() : null; 
            				// With no folder, the URI is opened as it is; for example, folder "a"
            				// and URI "b.mp3" open "a/b.mp3".
            				if (folder == null || "".equals(folder) == true)
	            				idx = getAssets().openFd(uri);
            				else
	            				idx = getAssets().openFd(folder + "/" + uri);
                			task.execute(idx);
		                } catch (IOException e1) {
		                	e1.printStackTrace();
		                	// On an open failure the task is dropped, and
		                	// Audio83095TrackInfoRunnable is posted so it runs after
		                	// onPrepareDialog returns.
		                	trackInfoTask = null;
		                	this.pendingTrackInfoItem = null;
		    	        	if (uiHandler != null)
		    	        	{
		                	Audio83095TrackInfoRunnable pendingResult;
		                	
			                	pendingResult = new Audio83095TrackInfoRunnable(this, audioItem);
			                	uiHandler.post(pendingResult);
		    	        	}
		                }
	            	}
	            	else
	            	{
	            		metadataExtractTask = new MetadataExtractTask(callback);
	            		trackInfoTask = (metadataExtractTask);
	            		metadataExtractTask.execute(audioItem.getUri());
	            	}
    			}
    		}
    		else
    		{
	        	// With no pending item there is nothing to fetch, and an error toast is posted
	        	// instead.
	        	if (uiHandler != null)
	        		uiHandler.post(new Audio83095TrackInfoErrorToast(this));
        	}
    	}
    }
    
    /**
     * Each time the menu opens, the submenu items that match the stored shuffle and repeat modes
     * are checked; unknown repeat values check "off".
     */
    @SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuItem item;
    	Menu subMenu;
    	
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
        	subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		if (getShuffleMode() == PlayOrder.SEQUENTIAL)
        			item = subMenu.findItem(R.id.shuffle_mode_off);
        		else
        			item = subMenu.findItem(R.id.shuffle_mode_on);
        		if (item != null)
        		{
        			item.setChecked(true);
        		}
        	}
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
        	subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		switch (getRepeatMode())
        		{
        		case OFF:
            		item = subMenu.findItem(R.id.repeat_mode_off);
            		break;
            		
        		case ALL_TRACKS:
            		item = subMenu.findItem(R.id.repeat_mode_all);
            		break;
            		
        		case ONE_TRACK:
            		item = subMenu.findItem(R.id.repeat_mode_single);
            		break;
            		
        		default:
            		item = subMenu.findItem(R.id.repeat_mode_off);
            		break;
        		}
        		if (item != null)
        		{
        			item.setChecked(true);
        		}
        	}
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For expandable playlists, resumes from the manager's last status: EXPANDED runs the
     * expansion again, and SAVED reloads with a one-day max age. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
    		PlaylistStatus playlistStatus = Audio83095_PlaylistManager.readStatus(this);
    		if (playlistStatus == PlaylistStatus.EXPANDED)
    			expandPlaylist();
    		else if (playlistStatus == PlaylistStatus.SAVED)
    			loadPlaylist(24 * 60 * 60 * 1000);
        }
    }
    
    /**
     * The list state is held until onResume, because the list may not be ready to take it yet.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
            super.onResume();
            // The restored state is applied once and then cleared, so later resumes keep the
            // current scroll.
            if (savedListState != null)
            {
                getListView().onRestoreInstanceState(savedListState);
                savedListState = null;
            }
           LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending info item, the dialog contents and scroll, the spinner
     * and refresh flags, and the title; onCreate and onRestoreInstanceState read them back under
     * the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is taken only while the dialog is up; otherwise the last
        // stored value is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
        	View sv;
        	
        	sv = trackInfoView.findViewById(R.id.scrollview);
        	if (sv != null)
        	{
        		trackInfoScrollY = sv.getScrollY();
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
     * Binds the playback and cache services unless they are bound or already requested, registers
     * the three receivers once per start/stop cycle, then syncs the seek bar. Binding completes
     * asynchronously, so this updateSeekBar may run before the service object arrives and leave
     * the bar disabled.
     */
    @Override
    protected void onStart()
    {
    	super.onStart();
		LifecycleHelper.onStart(this);
    	ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playlistSourceType = PodcastPreferences.getPlayerType(this);
	        // The START intent only binds here; playback begins through play intents.
	        if (!serviceBound && !serviceBindRequested)
	        {
	            Intent audioIntent;
	            
	            serviceBindRequested = true;
	            audioIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
	            audioIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
	            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	        }
	        if (!cacheServiceBound && !cacheBindRequested)
	        {
	            cacheBindRequested = true;
	            bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
	        }
	        if (audioServiceReceiver == null)
	        {
	            IntentFilter filter;
	            
	            filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
	            // CATEGORY_DEFAULT is added so that broadcasts sent with that category still match
	            // the filter.
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            audioServiceReceiver = new Audio83095$AudioServiceReceiver(this);
	            if (audioServiceReceiver != null)
	            	registerReceiver(audioServiceReceiver, filter);
	        }
	        if (setRingtoneReceiver == null)
	        {
	            IntentFilter filter;
	            
	            filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            setRingtoneReceiver = new Audio83095$SetRingtoneReceiver(this);
	            if (setRingtoneReceiver != null)
	            	registerReceiver(setRingtoneReceiver, filter);
	        }
	        if (playlistManagerReceiver == null)
	        {
	            IntentFilter filter;
	            
	            filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_LOADED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_SAVED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	            filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            playlistManagerReceiver = new Audio83095$PlaylistManagerReceiver(this);
	            if (playlistManagerReceiver != null)
	            	registerReceiver(playlistManagerReceiver, filter);
	        }
	        updateSeekBar();
    	}
    
    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is busy, cancels the
     * cache-state task, unbinds both services, unregisters the receivers and clears cached views
     * so the next start finds them again. Hiding the spinner also clears progressPending.
     */
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	if (playlistExpandable)
    	{
    		if (Audio83095_PlaylistManager.isSavingOrExpanding(this) == false)
    			savePlaylist();
    	}
    	
    	if (trackInfoLoadTask != null)
    	{
    		trackInfoLoadTask.cancel(true);
    		trackInfoLoadTask = null;
    	}
    	// A bind that was only requested is still unbound, because bindService already registered
    	// the connection.
    	if (serviceBound || serviceBindRequested)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound || cacheBindRequested)
        {
            unbindService(playlistServiceConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }
        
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
        
        // Cleared so that the next updateSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;
    
    	this.hideProgressAction();
    	
		LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService service;
        
        service = audioService;
    }

    /**
     * Hands a new playlist to the service after carrying over the service's position and playback
     * state. If the service holds a playlist that is neither identical to this.playlist nor the
     * same as newPlaylist, it returns early and the service keeps its own playlist. A service with
     * no playlist simply receives newPlaylist.
     */
    void trySetNewPlaylist(Playlist newPlaylist)
    {
    	if (newPlaylist == null || audioService == null)
    		return;
    	Playlist audioServicePlaylist = audioService.getPlaylist();
        if (audioServicePlaylist != null)
        {
        	int newIndex;
        	AudioItem audioItem;
        	
        	// Example: the service is at index 3 on item X. If newPlaylist also holds X at 3,
        	// index 3 is kept. If X moved to 5, indexOf gives 5, and if X is missing, the URI
        	// lookup is tried.
        	if (audioServicePlaylist.isIdentical(playlist) == false)
        	{
        		if (audioServicePlaylist.isSamePlaylist(newPlaylist) == false)
        		{
        			return;
        		}
        		newIndex = audioServicePlaylist.getCurrentIndex();
        		// The service's index is kept only if the new playlist holds the service's current
        		// item there. Otherwise that item is looked up in the new playlist, first as an item
        		// and then by URI. If neither lookup finds it, the index is -1 and no position is set.
        		if (newIndex == -1 || AudioItem.isSameItem(newPlaylist.getItem(newIndex), audioService.getCurrentItem()) == false)
        		{
        			audioItem = audioService.getCurrentItem();
            		if (audioItem != null)
            		{
            			newIndex = newPlaylist.indexOf(audioItem);
            			if (newIndex == -1)
            			{
            				// Fall back to matching by URI.
            				newIndex = newPlaylist.indexOfUri(audioItem.getUri());
            			}
            		}
            		else 
            		{
            			newIndex = -1;
            		}
        		}
        		// An index of -1, or one out of range, leaves newPlaylist's own current index in
        		// place.
        		if (newPlaylist.isValidIndex(newIndex))
        			newPlaylist.setCurrentIndex(newIndex);
        	}
        	// The service's state is copied even when no matching index was found.
        	newPlaylist.setState(audioService.getState());
        }
    	audioService.setPlaylist(newPlaylist);
    	audioService.reset();
    }

}
