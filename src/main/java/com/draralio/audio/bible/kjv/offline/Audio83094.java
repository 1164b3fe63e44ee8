/*
 * Shows a playlist of audio tracks in a list and drives playback through a bound AudioService and
 * caching through a bound AudioCacheService. onCreate either builds the playlist at once from
 * resource arrays or, when it is expandable, asks the playlist manager service to load it. Results
 * come back as broadcasts to the PlaylistManagerReceiver, which installs the playlist, syncs it
 * into the audio service and refreshes the list. onStart binds both services and registers three
 * receivers; onStop saves the playlist, unbinds the services and unregisters the receivers.
 * Buttons, list taps and context menu items mostly send intents to the audio service. Repeat and
 * shuffle modes live in shared preferences and are mirrored into both the activity's and the
 * service's playlist.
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
 * Display a list of audio files.
 */
public class Audio83094 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills
	 * it every time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int AUDIO_RINGTONE = 1;
	/**
	 * Each context menu item uses one of these as its group id and the list position as its item
	 * id; onContextItemSelected switches on the group.
	 */
	private static final int AUDIO_NOTIFICATION = 2;
	private static final int AUDIO_ALARM = 3;
	private static final int AUDIO_SHARE = 4;
	private static final int AUDIO_TRACK_INFO = 6;
	private static final int AUDIO_DOWNLOAD = 11;
	private static final int AUDIO_REQUEST_DOWNLOAD = 12;
	private static final int AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int AUDIO_PLAY = 14;
	private static final int AUDIO_PLAY_FILLS_SCREEN = 15;
	private static final int AUDIO_PAUSE = 16;
	private static final int AUDIO_STOP = 17;
	private static final int AUDIO_RESET = 18;
	private static final int AUDIO_DELETE = 19;

	private static boolean sAudioScreenOpen = true;

	private Audio83094$AudioServiceReceiver audioServiceReceiver;
	private Audio83094$SetRingtoneReceiver ringtoneReceiver;
	private Audio83094$PlaylistManagerReceiver playlistManagerReceiver;
	AudioService audioService;
	AudioCacheService audioCacheService;
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * -1 means the theme is not read yet; onCreate fills it from ActivityHelper once.
	 */
	int themeId = -1;
	boolean stopRequested = false;
	/**
	 * Posts track-info results to the main thread when no fetch task can be started.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * When set, the next refreshListAdapter call with a service and a playlist may start track 0,
	 * then clears the flag; onCreate sets it to false.
	 */
	boolean needsInitialSelection;
	/**
	 * True when the track arrays allow expansion. It decides whether the playlist goes through the
	 * manager service and whether it is saved on stop and rechecked on restart.
	 */
	private boolean playlistExpandable;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * True while the track-info dialog is open; saved in the instance state so the dialog's
	 * content is rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, saved with the instance state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. onPrepareDialog starts the task for it, and it survives
	 * recreation under the GettingTrackInfo key.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Cache-sync task restarted by refreshViews and cancelled in onStop.
	 */
	private Audio83094CacheSyncTask infoLoadTask;
	/**
	 * Whether the refresh action stays in the options menu; saved with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner requested before the menu existed; onCreateOptionsMenu shows it once the
	 * refresh item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * Null until the menu is built, or when refresh is hidden; the show and hide progress methods
	 * check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume.
	 */
	private Parcelable savedListState;
	/**
	 * The five menu switches are private, start true and are only read in this class, so every
	 * such menu entry and the share action are enabled.
	 */
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	/**
	 * Cached title view. Setting it to null forces a fresh lookup, and updateSeekBar re-sets the
	 * title from the service while it is null.
	 */
	private TextView trackTitleView;
	/**
	 * Last title text set, kept even without a view; the receivers compare it with the no-track
	 * string and it is restored after recreation.
	 */
	String statusText;
	PlaylistTask playlistTask;
	private ImageView frostingView;
	/**
	 * Running track-info task, cancelled in onDestroy.
	 */
	Cancelable infoTask;
	/**
	 * Set when bindService is called, so onStart does not bind twice and onStop unbinds even if
	 * the connection has not arrived yet.
	 */
	private boolean bindRequested = false;
	/**
	 * Checked before binding; onStop clears it along with bindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new Audio83094PlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio83094CacheServiceConnection(this);

	/**
	 * A playlist index is the list position plus listOffset. The field is private and never
	 * assigned, so it is 0 and list rows map one-to-one to playlist indices; for example, row 3 is
	 * index 3.
	 */
	private int listOffset;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean ringtoneFlag;
	/**
	 * Plays the role of bindRequested for the cache service connection.
	 */
	private boolean cacheBindRequested = false;
	/**
	 * Timer that drives ViewBlinkRunnable. It is started on a Paused state and stopped by
	 * stopProgressAndShowTime and onDestroy.
	 */
	RepeatingTimer progressUpdater = new RepeatingTimer(new ViewBlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead while playing; updateSeekBar removes any earlier
	 * post first, so only one post from there is pending.
	 */
	Runnable seekUpdater = new Audio83094ProgressUpdateRunnable(this);
	SeekBar seekBar;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChangePending;

	
	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews()
	{
		// The previous run is cancelled so it does not keep going alongside the new one.
		if( infoLoadTask != null )
			infoLoadTask.cancel(true);
		
		infoLoadTask = new Audio83094CacheSyncTask();
		// The task reaches the activity through this field, which is set before execute.
		infoLoadTask.audio = this;
		infoLoadTask.execute();
	}

	
	/**
	 * True only when the service holds a playlist that isSamePlaylist matches with this screen's.
	 * Most updates driven by the service are gated on this.
	 */
	final boolean isPlaylistPlaying()
	{
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	
	/**
	 * Marks the index as current, hands the service this playlist and sends the play action with
	 * that index. If the service is not bound yet, it binds with the same intent; otherwise it
	 * refreshes the seek bar at once. With no service, or no adapter item at the index, only the
	 * current index changes.
	 */
	private void playTrack(final int index)
	{
		if( playlist != null )
			playlist.setCurrentIndex(index);

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if( item != null && audioService != null )
		{
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-play is cleared here; refreshListAdapter reads shouldAutoPlay to decide whether
			// to start track 0.
			audioService.setAutoPlay(false);
			
			
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio83094.this, audioService.getClass());
				
				intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
		
				startService(intent);
				
				// Clearing the cached view makes updateSeekBar take the title from the service
				// again.
				trackTitleView = null;
				
				if( serviceBound == false )
				{
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
		}
	}

	
	/**
	 * Shows exactly one of play and pause. Pause shows when updateState is true and this playlist
	 * is the service's; play shows otherwise, for example when another playlist is playing.
	 * Buttons are looked up lazily and skipped if the layout lacks them.
	 */
	final void updatePlayPauseButtons(boolean updateState)
	{
		boolean playing = updateState && isPlaylistPlaying();
				
		if( playButton == null )
			playButton = ((ImageButton)findViewById(R.id.play));

		if( playButton != null )
		{
			if( playing )
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if( pauseButton == null )
			pauseButton = ((ImageButton)findViewById(R.id.pause));

		if( pauseButton != null )
		{
			if( playing )
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	
	
	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist. It then
	 * restores the scroll position saved by saveListPosition. If needsInitialSelection is set and
	 * both a service and a playlist exist, it starts track 0 when the service wants auto-play or
	 * is playing a different playlist, and then clears the flag. A null listView does nothing.
	 */
	void refreshListAdapter(ListView listView)
	{
		if( listView != null )
		{
			if( getListAdapter() == null )
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83094);
				
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if( adapter != null )
					adapter.setPlaylist(playlist);
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if( prefs != null )
			{
				int index;

				index = prefs.getInt("listIndex", 0);
				
				int top;

				top = prefs.getInt("listTop", 0);
				
				ListView l = getListView();
				
				// Restores the first visible row and its top offset, both 0 when nothing was
				// saved.
				l.setSelectionFromTop(index, top);
			}
			
			if( needsInitialSelection && (playlist != null) && (audioService != null) )
			{
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if( audioService.shouldAutoPlay() || (audioService.isPlaying() && !isSame) )
				{
					playTrack(0);
				}
				
				needsInitialSelection = false;
			}
		}
	}


	/**
	 * Applies a play order to this screen's playlist and to the service's, saves it under
	 * PLAYLIST_MODE and shows the message when it is non-empty.
	 */
	private void setShuffleMode(PlayOrder newMode, String message)
	{ 
		if( playlist != null )
		{
			playlist.setPlayOrder(newMode);
			
			if( newMode == PlayOrder.SHUFFLE )
				playlist.shuffle();
		}
			
		Playlist p = null;
		
		if( audioService != null )
			p = audioService.getPlaylist();
		
		if( p != null )
		{
			p.setPlayOrder(newMode);
			
			// The service's list is reshuffled only when its order differs from the activity's
			// freshly shuffled list, or when the activity has no playlist; a list whose order
			// already matches is left as it is.
			if( newMode == PlayOrder.SHUFFLE )
			{
				boolean shuffle;

				if( playlist != null )
					shuffle = !p.hasSameOrder(playlist);
				else
					shuffle = true;
				
				if( shuffle )
				{
					p.shuffle();
				}
			}
		}

		updateShuffleIndicator(newMode);
		
		SharedPreferences prefs;
		prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if( prefs != null )
		{
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			
			if( editor != null )
			{
				// getShuffleMode reads this key back, so the indicator, menu checks and later
				// playlists follow it.
				editor.putString("PLAYLIST_MODE", newMode.name());
				
				editor.commit();
			}
		}
		
		if( message != null )
		{
			if( message.length() > 0 )
				showToast(message);
		}
	}

	/**
	 * Redraws both indicator icons from the saved modes.
	 */
	void updateIndicators()
	{
		PlayOrder shuffleMode = getShuffleMode();
		
		updateShuffleIndicator(shuffleMode);
		
		RepeatMode repeatMode = getRepeatMode();
		
		updateRepeatIndicator(repeatMode);
	}

	
	/**
	 * Unknown modes show the off icon; a layout without the indicator is skipped.
	 */
	private void updateRepeatIndicator(RepeatMode newMode)
	{
		ImageView i;
		i = (ImageView)findViewById(R.id.indicator_repeat);
		
		if( i != null )
		{
			switch( newMode )
			{
				case OFF :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				case ONE_TRACK :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				case ALL_TRACKS :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				default :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			
		}
	}

	
	/**
	 * Sets the mode on the service and on the activity playlist, updates the icon and saves
	 * REPEAT_MODE, which getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode newMode, String message)
	{
		if( audioService != null )
			audioService.setRepeatMode(newMode);
		
		if( playlist != null )
			playlist.setRepeatMode(newMode);
		
		updateRepeatIndicator(newMode);

		SharedPreferences prefs;
		prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if( prefs != null )
		{
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			
			if( editor != null )
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if( message != null )
		{
			if( message.length() > 0 )
			{
				showToast(message);
			}
		}
	}

	
	/**
	 * Reuses one Toast, so quick taps replace its text instead of creating a new toast each time.
	 */
	private void showToast(String message)
	{
		if( (message != null) && (message.length() > 0) )
		{
			if( toast == null )
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if( toast != null )
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	
	/**
	 * Reads REPEAT_MODE from shared preferences, so with nothing saved the default "OFF" gives
	 * RepeatMode.OFF. valueOf throws on a stored name that matches no constant. The playlist,
	 * service and OFF fallbacks run only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		
		SharedPreferences prefs;
		prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if( prefs != null )
		{
			String modeName;
			modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			
			result = RepeatMode.valueOf(modeName);
		}
		
		if( result == null )
		{
			if( playlist != null )
			{
				result = playlist.getRepeatMode();
			}
			else if( audioService != null )
			{
				result = audioService.getRepeatMode();
			}
			else
			{
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}

	
	/**
	 * Reads PLAYLIST_MODE the same way, with SEQUENTIAL as the default; the fallbacks run only
	 * without a preferences object.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder result = null;
		
		SharedPreferences prefs;
		prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if( prefs != null )
		{
			String modeName;
			modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			
			result = PlayOrder.valueOf(modeName);
		}
		
		if( result == null )
		{
			if( playlist != null )
			{
				result = playlist.getPlayOrder();
			}
			else if( audioService != null )
			{
				result = audioService.getPlayOrder();
			}
			else
			{
				result = PlayOrder.SEQUENTIAL;
			}
		}
		
		return result;
	}

	
	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder newMode)
	{
		ImageView i;
		i = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if( i != null )
		{
			switch( newMode )
			{
				case SEQUENTIAL :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				case SHUFFLE :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				default :
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	
	/**
	 * Builds the long-press menu for a row: track info, ringtone (only on devices with telephony),
	 * notification, alarm and share. Every item carries the list position as its id so
	 * onContextItemSelected can map it back. An index outside the playlist gets no items from this
	 * method.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		int listIndex = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		
		int index = listIndex + listOffset;
		
		if( playlist != null )
		{
			if( playlist.isValidIndex(index) )
			{
				AudioItem item = playlist.getItem(index);
				
				if( item != null )
				{
					menu.setHeaderTitle(item.getTitle());
					menu.add(AUDIO_TRACK_INFO, listIndex, 0, R.string.audio_context_menu_track_info);
				}
				else
				{
					// A null item still gets the sound and share entries, under a generic title.
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				if( ringtoneMenuEnabled == true )
				{
					boolean hasCall = hasTelephony();
					
					if( hasCall )
					{
						menu.add(AUDIO_RINGTONE, listIndex, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if( notificationMenuEnabled == true )
				{
					menu.add(AUDIO_NOTIFICATION, listIndex, 0, R.string.audio_context_menu_notification_sound);
				}
				if( alarmMenuEnabled == true )
				{
					menu.add(AUDIO_ALARM, listIndex, 0, R.string.audio_context_menu_alarm_sound);
				}
			
				if( shareMenuEnabled == true )
				{
					menu.add(AUDIO_SHARE, listIndex, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The group id picks the action and the item id holds the list position. An id of -1 and
		// unknown groups go to the superclass. Handled groups return true even when their guards
		// skip the action.
		boolean result = false;
		
		int listIndex = item.getItemId();
		
		if( listIndex != -1 )
		{
			result = true;
			
			int groupId = item.getGroupId();
			int index = listIndex + listOffset;
			
			switch( groupId )
			{
				case AUDIO_RINGTONE :
					if( this.ringtoneMenuEnabled == true )
						setAsRingtone(index, android.media.RingtoneManager.TYPE_RINGTONE);
				break;
				case AUDIO_NOTIFICATION :
					if( this.notificationMenuEnabled == true )
						setAsRingtone(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
				break;
				
				case AUDIO_ALARM :
					if( this.alarmMenuEnabled == true )
						setAsRingtone(index, android.media.RingtoneManager.TYPE_ALARM);
				break;
				
				case AUDIO_SHARE :
				{
					Intent i = null;
					
					if( this.shareMenuEnabled == true )
					{
						if( playlist != null )
						{
							AudioItem selectedItem = playlist.getItem(index);
							
							if( selectedItem != null )
							{
								String track = describeTrack(selectedItem);
				
								String s;
		
								// An empty description means the item had neither a title nor a
								// URI; the shared text then names the app.
								if( track.length() == 0 )
								{
									s = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeId));
								}
								else
								{
									s = track;
								}
				
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, s);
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
		
						if( i != null )
						{
							startActivity(i);
						}
					}
				}
				break;
				case AUDIO_TRACK_INFO :
					if( playlist != null )
					{
						AudioItem selectedItem = playlist.getItem(index);
						
						if( selectedItem != null )
						{
							selectedItem.getType().isLiveStream();
							
							pendingTrackItem = selectedItem;
							
							// onPrepareDialog starts the info fetch for pendingTrackItem when this
							// dialog is shown.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				break;
				case AUDIO_PLAY :
					playTrack(index);
				break;
				case AUDIO_PLAY_FILLS_SCREEN :
					playTrack(index);
				break;
				// Pause, stop and reset reach the service only when this row is the service's
				// current track in this same playlist.
				case AUDIO_PAUSE :
					if( (audioService != null) && (playlist != null) )
					{
						if( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index) )
						{
							audioService.reset();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, Audio83094.this, audioService.getClass());
							startService(intent);
						}
					}
				break;
				case AUDIO_STOP :
					if( (audioService != null) && (playlist != null) )
					{
						if( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index) )
						{
							audioService.reset();
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getStopAction(), null, Audio83094.this, audioService.getClass());
							startService(intent);
						}
					}
				break;
				// For the service's current track, reset rewinds the service and clears the cached
				// progress for the URI. For any other row it only clears cached progress, which
				// needs the cache service. The list redraws when either path ran.
				case AUDIO_RESET :
					if( (audioService != null) && (playlist != null) )
					{

						boolean canReset = false;
						
						if( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index) )
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if( audioCacheService != null )
							{
								String itemUri = playlist.getItemUri(index);
								audioCacheService.setProgress(itemUri, 0);
							}
							
							canReset = true;
						}
						else if( audioCacheService != null )
						{
							String itemUri = playlist.getItemUri(index);
							audioCacheService.setProgress(itemUri, 0);
							canReset = true;
						}
						
						if( canReset )
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if( adapter != null )
								adapter.notifyDataSetChanged();
						}
					}
					
				break;
				// Deletes through the bound cache service, or starts that service with the DELETE
				// action when it is not bound.
				case AUDIO_DELETE :
					if( playlist != null )
					{
						AudioItem selectedItem = playlist.getItem(index);
						
						if( selectedItem != null )
						{
							if( audioCacheService != null )
							{
								audioCacheService.deleteItem(selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
				break;
				// Request-download and download differ only in the last flag, which is also sent
				// as AUTOPLAY when the service is not bound: false here and true for download.
				// Live streams and non-downloadable items are skipped.
				case AUDIO_REQUEST_DOWNLOAD :
				{
					if( playlist != null )
					{
						AudioItem selectedItem = playlist.getItem(index);
						
						if( selectedItem != null )
						{
							if( selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream() )
							{
								if( audioCacheService != null )
								{
									audioCacheService.download(selectedItem.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
				case AUDIO_DOWNLOAD :
				{
					if( playlist != null )
					{
						AudioItem selectedItem = playlist.getItem(index);
						
						if( selectedItem != null )
						{
							if( selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream() )
							{
								if( audioCacheService != null )
								{
									audioCacheService.download(selectedItem.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
				// Cancelling works only through a bound cache service; without one nothing
				// happens.
				case AUDIO_CANCEL_DOWNLOAD :
					if( playlist != null )
					{
						if( audioCacheService != null )
						{
							AudioItem selectedItem = playlist.getItem(index);
							
							if( selectedItem != null )
								audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				break;
				default :
					result = super.onContextItemSelected(item);
				break;
			}
		}
		else
			result = super.onContextItemSelected(item);
		
		return result;
	}

	/**
	 * Play hands the service this playlist and plays its current index, or 0 without a playlist;
	 * pause and stop only send actions. Previous and next go through the service when it plays
	 * this playlist; otherwise they just move the playlist's current index and redraw the list.
	 * The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	public void onClick(View view)
	{
		if( view != null )
		{
			int viewId = view.getId();

			if( viewId == R.id.play )
			{
				if( (audioService != null) )
				{
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio83094.this, audioService.getClass());
					int index = 0;
											
					if( playlist != null )
						index = playlist.getCurrentIndex();
					
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
					
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
	
					startService(intent);
					}
			}
			else if( viewId == R.id.pause )
			{
				if( audioService != null )
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio83094.this, audioService.getClass());
					startService(intent);
				}
			}
			else if( viewId == R.id.stop )
			{
				if( audioService != null )
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Audio83094.this, audioService.getClass());
					startService(intent);
				}
			}
			else if( viewId == R.id.prev )
			{
				if( this.isPlaylistPlaying() == true )
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio83094.this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if( playlist != null )
					{
						playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if( adapter != null )
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
				}
			}
			else if( viewId == R.id.next )
			{
				if( this.isPlaylistPlaying() == true )
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Audio83094.this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if( playlist != null )
					{
						playlist.advance(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if( adapter != null )
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
				}
			}
			else if( viewId == R.id.indicator_shuffle_box )
			{
				PlayOrder mode;
				
				mode = getShuffleMode();
				
				if( mode == PlayOrder.SEQUENTIAL )
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if( viewId == R.id.indicator_repeat_box )
			{
				RepeatMode mode;
				
				mode = getRepeatMode();
				
				switch( mode )
				{
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
					default :
					break;
				}
			}
		}
	}


	/**
	 * Stores the first visible row and its top pixel offset for refreshListAdapter, plus the
	 * playlist's state name and current index. For example, row 5 scrolled 20 pixels under the top
	 * edge saves listIndex 5 and listTop -20. With no child views the offset is 0.
	 */
	private void saveListPosition()
	{
		int firstItem = this.getListView().getFirstVisiblePosition();

		int firstOffset = 0;
		
		View v = this.getListView().getChildAt(0);
		
		if( v != null )
			firstOffset = v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if( prefs != null )
		{
			SharedPreferences.Editor editor;
			
			editor = prefs.edit();
			
			if( editor != null )
			{
				editor.putInt("listIndex", firstItem);
				editor.putInt("listTop", firstOffset);
				
				if( playlist != null )
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}


	/**
	 * A device counts as having telephony unless TelephonyManager reports PHONE_TYPE_NONE; a
	 * missing manager also counts as telephony.
	 */
	private boolean hasTelephony()
	{
		boolean result = true;

		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		if( telMgr != null )
		{
			if( telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE )
			{
				result = false;
			}
		}
		
		return result;
	}

	
	/**
	 * Builds "Title (Artist, Album, Year)" and leaves out empty parts. For example, title T with
	 * only album B gives "T (B)", and title T alone gives "T". Without a title the URI is used, or
	 * an empty string. A non-empty result is wrapped in the listening_to string; an empty one gives
	 * "" so the caller falls back to the app title.
	 */
	private String describeTrack(AudioItem item)
	{
		String result = "";
		
		if( item != null )
		{
			String title = item.getTitle();
			
			if( (title != null) && (title.length() > 0) )
			{
				String artist		= item.getArtist();
				String album		= item.getAlbum();
				String year			= item.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				if( hasArtist || hasAlbum || hasYear )
				{
					result = title + " (";
				
					if( hasArtist )
					{
						result = result + artist;
					
						if( hasAlbum )
						{
							result = result + ", " + album;
						}
						
						if( hasYear )
						{
							result = result + ", " + year;
						}
					}
					else
					{
						if( hasAlbum )
						{
							result = result + album;
					
							if( hasYear )
							{
								result = result + ", " + year;
							}
						}
						else if( hasYear )
						{
							result = result + year;
						}
					}
				
					result = result + ")";
				}
				else
				{
					result = title;
				}
				
				// Items flagged shouldShowUri get their URI appended after a space.
				if( item.shouldShowUri() )
				{
					if( result.length() > 0 )
						result = result + " ";

					result = result + item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				
				if( (uri != null) && (uri.length() > 0) )
				{
					uri = item.getUri();
				}
				else
				{
					uri = "";
				}
				
				result = uri;
			}
		}
		
		result = result.length() > 0 ? this.getString(R.string.listening_to, result) : "";
		
		return result;
	}

	
	/**
	 * With a prepared service, the text is listening_to of its now-playing string, skipped when
	 * that is the no-track text, plus the URI when the item asks for it. Otherwise it is
	 * describeTrack of the playlist's current item. If all of that is empty, the text names the
	 * app. It goes out as a plain-text ACTION_SEND.
	 */
	private Intent buildShareIntent()
	{
		String s = "";

		if( (audioService != null) && audioService.isPrepared() )
		{
			String track = audioService.getNowPlayingText();
			
			if( (track != null) && (track.length() > 0) && !track.equals(this.getString(R.string.no_track)) )
				s = this.getString(R.string.listening_to, track);
			
			AudioItem item = audioService.getCurrentItem();
			
			if( item != null )
			{
				if( item.shouldShowUri() )
				{
					if( s.length() > 0 )
						s = s + " ";
					
					s = s + item.getUri();
				}
			}
		}
		else if( (playlist != null) && (playlist.getCurrentIndex() != -1) )
		{
			s = describeTrack(playlist.getCurrentItem());
		}
		
		if( s.length() == 0 )
		{
			s = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeId));
		}
		
		Intent result;

		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, s);
		
		return result;
	}

	
	/**
	 * Maps a RingtoneManager type to its label for the error toasts; any other value throws.
	 */
	private String getRingtoneLabel(int type)
	{
		String result = "";
		
		switch( type )
		{
			case RingtoneManager.TYPE_ALARM :
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE :
				result = getString(R.string.ringtone);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}

	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index holds an
	 * item, the item is not a live stream and, for ringtones, that the device has telephony. The
	 * first failing check shows a toast. Otherwise SetRingtoneService gets the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(int index, int type)
	{
		String state = Environment.getExternalStorageState();
		
		if( Environment.MEDIA_MOUNTED.equals(state) )
		{
			if( playlist != null )
			{
				AudioItem selectedItem = null;
				
				if( playlist.isValidIndex(index) )
					selectedItem = playlist.getItem(index);
				
				if( selectedItem != null )
				{
					Source si = selectedItem.getType();
					
					if( si.isLiveStream() )
					{
						String msg;
						msg = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type));
						
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else if( !hasTelephony() && (type == android.media.RingtoneManager.TYPE_RINGTONE) )
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
			
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
					
						startService(intent);
					}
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
		}
		else
		{
			String msg;
			msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type));
			
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService s = audioService;
	}

	@Override
	public void onBackPressed()
	{
		// LifecycleHelper runs before the default back handling.
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	
	/**
	 * Inflates the list menu and then the default menu. The share provider gets an intent built
	 * now, so it reflects playback as it was when the menu was created. The refresh item stays
	 * only when needRefreshAction is set, and a spinner requested earlier is shown now that the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater;

		inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if( this.shareActionEnabled == true )
		{
			MenuItem embeddedShareMenuItem = menu.findItem(R.id.share);
			
			if( embeddedShareMenuItem != null )
			{
				ShareActionProvider actionProvider;
				actionProvider = (ShareActionProvider)embeddedShareMenuItem.getActionProvider();
				
				if( actionProvider != null )
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					
					Intent i = buildShareIntent();
					actionProvider.setShareIntent(i);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if( this.needRefreshAction == true )
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if( this.refreshInProgress == true )
			{
				this.showRefreshProgress();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		
		if( shuffleItem != null )
		{
			SubMenu subMenu = shuffleItem.getSubMenu();
			
			if( subMenu != null )
			{
				int id;
				
				if( getShuffleMode() == PlayOrder.SEQUENTIAL )
					id = R.id.shuffle_mode_off;
				else
					id = R.id.shuffle_mode_on;
				
				MenuItem checkedItem = subMenu.findItem(id);
				
				if( checkedItem != null )
					checkedItem.setChecked(true);
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		
		if( repeatItem != null )
		{
			SubMenu subMenu = repeatItem.getSubMenu();
			
			if( subMenu != null )
			{
				RepeatMode mode = getRepeatMode();
				
				int id;
				
				switch( mode )
				{
					case OFF :
						id = R.id.repeat_mode_off;
					break;
					case ONE_TRACK :
						id = R.id.repeat_mode_single;
					break;
					case ALL_TRACKS :
						id = R.id.repeat_mode_all;
					break;
					default :
						id = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem checkedItem = subMenu.findItem(id);
				
				if( checkedItem != null )
					checkedItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Items not handled here go to ActivityHelper and then to the superclass. The shuffle entries
	 * leave result false after acting, so they reach those handlers too. The repeat entries count
	 * as handled only when a playlist exists.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		switch( item.getItemId() )
		{
			case R.id.stop :
				if( audioService != null )
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Audio83094.this, audioService.getClass());
					startService(intent);
				}

				result = true;
			break;
			
			case R.id.refresh :
				result = true;
				
				// The scroll position is saved first so refreshListAdapter can restore it when the
				// expanded playlist is bound.
				saveListPosition();
				
				expandPlaylist();
			break;
			
			case R.id.share :
			{
				Intent i = buildShareIntent();
				startActivity(i);
			}
			result = true;
			break;
			
			case R.id.shuffle_mode_on :
				setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			case R.id.shuffle_mode_off :
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
			case R.id.repeat_mode_off :
				if( playlist != null )
				{
					RepeatMode mode;
					mode = RepeatMode.OFF;
					
					setRepeatMode(mode, null);
					
					result = true;
				}
			break;
			case R.id.repeat_mode_single :
				if( playlist != null )
				{
					RepeatMode mode;
					mode = RepeatMode.ONE_TRACK;
					
					setRepeatMode(mode, null);
					
					result = true;
				}
			break;
			case R.id.repeat_mode_all :
				if( playlist != null )
				{
					RepeatMode mode;
					mode = RepeatMode.ALL_TRACKS;
					
					setRepeatMode(mode, null);
					
					result = true;
				}
			break;
			case R.id.goto_current_track :
				int currentIndex = -1;
				
				if( playlist != null && isPlaylistPlaying() )
					currentIndex = audioService.getPlaylist().getCurrentIndex();
				
				// A service playing this playlist selects its current track's row; without one,
				// the "no current track" toast.
				if( currentIndex != -1 )
					getListView().setSelection(currentIndex - listOffset);
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				result = true;
			break;
			
			default :
			break;
		}
		
		if( !result )
			result = ActivityHelper.handleOptionsItem(this, item);
		
		if( !result )
			result = super.onOptionsItemSelected(item);
		
		return result;
	}

	
	
	/**
	 * Inflates the layout and the control-bar stub, wires the buttons, theme and context menu, and
	 * restores dialog and title state. The playlist then comes by one of three paths. If the
	 * manager is idle and the playlist is expandable, it is loaded with a one-day age, or 0 when
	 * track info is being restored. If the manager is idle and it is not expandable, it is built
	 * at once and bound to the list. If the manager is busy, only the refresh flags are set, and
	 * the spinner is shown while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);


		ViewStub containerStub;
		containerStub = (ViewStub)findViewById(R.id.music_controls);
		
		if( containerStub != null )
		{
			containerStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			containerStub.setInflatedId(View.NO_ID);

			View container;
			container = containerStub.inflate();
			
			if( container == null )
			{
				containerStub.setVisibility(View.GONE);
			}
			else
			{
				TextView text = (TextView)container.findViewById(R.id.track_title);
				if( text != null )
				{
					try
					{
						// parseColor may throw IllegalArgumentException; the title then keeps the
						// color from its layout.
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch( IllegalArgumentException e )
					{
					}
				}
			}
		}
		
		if( playButton == null )
			playButton = ((ImageButton)findViewById(R.id.play));
		
		if( playButton != null )
			playButton.setOnClickListener(this);
		
		if( pauseButton == null )
			pauseButton = ((ImageButton)findViewById(R.id.pause));
		
		if( pauseButton != null )
			pauseButton.setOnClickListener(this);
		
		ImageButton button = ((ImageButton)findViewById(R.id.prev));
		
		if( button != null )
			button.setOnClickListener(this);
		
		button = ((ImageButton)findViewById(R.id.next));
		
		if( button != null )
			button.setOnClickListener(this);
		
		View shuffleIndicator;
		shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		
		if( shuffleIndicator != null )
			shuffleIndicator.setOnClickListener(this);

		View repeatIndicator;
		repeatIndicator = findViewById(R.id.indicator_repeat_box);
		
		if( repeatIndicator != null )
			repeatIndicator.setOnClickListener(this);

		if( themeId == -1 )
			themeId = ActivityHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		
		if( actionBar != null )
		{
			ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		
		registerForContextMenu(listView);

		View scrim = findViewById(R.id.background_frosting);
		
		if( scrim != null )
		{
			int color;
			
			color = 0x7F333333;
			scrim.setBackgroundColor(color);
		}

		needsInitialSelection = false;

		boolean getTrackInfo = false;
		
		if( savedInstanceState != null )
		{
			// Track-info fields are restored so onPrepareDialog can refill or resume the dialog
			// after recreation.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			if( showingTrackInfo == true )
			{
				getTrackInfo = true;
			}
			
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if( pendingTrackItem != null )
				getTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist	= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast	= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY	= savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if( statusText != null )
			{
				setTrackTitle(statusText);
			}
			
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		if( Audio83094_PlaylistManager.isLoadingOrExpanding(this) == false )
		{
			playlistExpandable = Playlist.isExpandable(this, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_types, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_files);
			
			if( playlistExpandable == true )
			{
				needRefreshAction = true;

				long maxAgeMillisecs = 0;

				if( showingTrackInfo == false )
				{
					if( getTrackInfo == false )
					{
						// one day
						maxAgeMillisecs = 86400000L;
					}
				}
				
				loadPlaylist(maxAgeMillisecs);
				
			}
			else
			{
				PlaylistExpander expander;
				
				expander = new PlaylistExpander(this);
				
				// Built synchronously from the resource arrays, so the list can be filled without
				// the manager service.
				playlist = expander.setPath("Audio83094/playlist_513004_530702_83094")
						.setTracks(this, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_files, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_titles, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_descriptions, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				refreshListAdapter(listView);
			}
		}
		else
		{
			if( savedInstanceState == null )
			{
				playlistExpandable = Playlist.isExpandable(this, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_types, com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_files);
				// Without saved state, the refresh action follows expandability; with saved state,
				// the restored flags stand.
				needRefreshAction = playlistExpandable;
			}
			
			if( Audio83094_PlaylistManager.isExpanding(this) == true )
			{
				showRefreshProgress();
			}
		}

		// Hardware volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout;
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		
		LifecycleHelper.onCreate(this, contentLayout);
		
		ScreenHelper.applyTo(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if( display != null )
		{
			this.lastRotation = display.getRotation();
		}
	}


	/**
	 * Asks the playlist manager to read Audio83094_playlist.json, passing maxAgeMillisecs through;
	 * the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts are handled by
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent intent = new Intent( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.action.LOAD", null, this, Audio83094_PlaylistManager.class );
		intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83094_playlist.json" );
		intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs );
		
		startService(intent);
	}


	/**
	 * Each dialog is created once for showDialog and filled in onPrepareDialog; the track-info
	 * view is kept in trackInfoView for that.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		
		switch( id )
		{
			case DIALOG_ABOUT :
				result = AboutDialogFactory.createAboutDialog(this);
			break;
			case DIALOG_TRACK_INFO :
			{
				LayoutInflater inflater;
				
				inflater = LayoutInflater.from(this);

				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				AlertDialog.Builder builder;
				
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new Audio83094ClickFlagListener(this));
				builder.setOnCancelListener(new Audio83094CancelFlagListener(this));
				
				result = builder.create();
			}
			break;
			case DIALOG_GETTING_TRACK_INFO :
			{
				ProgressDialog d = new ProgressDialog(this);
				
				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new Audio83094LoadCancelListener(this));
				
				result = d;
			}
			break;
			default :
				result = super.onCreateDialog(id);
			break;
		}
		
		return result;
	}

	
	
	/**
	 * For track info, each optional field shows its heading, line and text only when non-empty,
	 * and the title falls back to a no-title string. For the progress dialog, it starts the fetch
	 * for pendingTrackItem: remote info for live streams, asset info for asset items and metadata
	 * extraction for the rest. The task is kept in infoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch( id )
		{
			case DIALOG_TRACK_INFO :
				if( showingTrackInfo == true )
				{
					if( trackInfoView != null )
					{
						TextView text;
						
						text = (TextView)trackInfoView.findViewById(R.id.title_text);
						
						if( text != null )
						{
							if( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) )
							{
								text.setText(trackInfoTitle);
							}
							else
							{
								text.setText(getString(R.string.track_has_no_title));
							}
						}
						
						View heading;
						View line;
						
						heading = trackInfoView.findViewById(R.id.artist_heading);
						line = trackInfoView.findViewById(R.id.artist_line);
						text = (TextView)trackInfoView.findViewById(R.id.artist_text);
						
						if( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) )
						{
							if( heading != null ) heading.setVisibility(View.VISIBLE);
							if( line != null ) line.setVisibility(View.VISIBLE);
							
							if( text != null )
							{
								text.setText(trackInfoArtist);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if( heading != null ) heading.setVisibility(View.GONE);
							if( line != null ) line.setVisibility(View.GONE);
							if( text != null ) text.setVisibility(View.GONE);
						}
						
						heading = trackInfoView.findViewById(R.id.album_heading);
						line = trackInfoView.findViewById(R.id.album_line);
						text = (TextView)trackInfoView.findViewById(R.id.album_text);
						
						if( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) )
						{
							if( heading != null ) heading.setVisibility(View.VISIBLE);
							if( line != null ) line.setVisibility(View.VISIBLE);
							
							if( text != null )
							{
								text.setText(trackInfoAlbum);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if( heading != null ) heading.setVisibility(View.GONE);
							if( line != null ) line.setVisibility(View.GONE);
							if( text != null ) text.setVisibility(View.GONE);
						}
						
						heading = trackInfoView.findViewById(R.id.year_heading);
						line = trackInfoView.findViewById(R.id.year_line);
						text = (TextView)trackInfoView.findViewById(R.id.year_text);
						
						if( (trackInfoYear != null) && (trackInfoYear.length() > 0) )
						{
							if( heading != null ) heading.setVisibility(View.VISIBLE);
							if( line != null ) line.setVisibility(View.VISIBLE);
							
							if( text != null )
							{
								text.setText(trackInfoYear);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if( heading != null ) heading.setVisibility(View.GONE);
							if( line != null ) line.setVisibility(View.GONE);
							if( text != null ) text.setVisibility(View.GONE);
						}
						
						heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						
						if( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) )
						{
							if( heading != null ) heading.setVisibility(View.VISIBLE);
							if( line != null ) line.setVisibility(View.VISIBLE);
							
							if( text != null )
							{
								text.setText(trackInfoShoutcast);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if( heading != null ) heading.setVisibility(View.GONE);
							if( line != null ) line.setVisibility(View.GONE);
							if( text != null ) text.setVisibility(View.GONE);
						}
												
						heading = trackInfoView.findViewById(R.id.description_heading);
						line = trackInfoView.findViewById(R.id.description_line);
						text = (TextView)trackInfoView.findViewById(R.id.description_text);
						
						if( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) )
						{
							if( heading != null ) heading.setVisibility(View.VISIBLE);
							if( line != null ) line.setVisibility(View.VISIBLE);
							
							if( text != null )
							{
								text.setText(trackInfoDescription);
								text.setVisibility(View.VISIBLE);
								
								ScrollView scroller;
								
								scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								
								if( scroller != null )
								{
									Runnable r;
									r = new Audio83094ScrollRunnable(this, scroller);
									// Posted so the scroll runs after the new text has been laid
									// out.
									scroller.post(r);
								}
							}
						}
						else
						{
							if( heading != null ) heading.setVisibility(View.GONE);
							if( line != null ) line.setVisibility(View.GONE);
							if( text != null ) text.setVisibility(View.GONE);
						}
					}
				}
			break;
			
			case DIALOG_GETTING_TRACK_INFO :
				AudioItem item = pendingTrackItem;
				
				if( item != null )
				{
					Source si = item.getType();
					
					boolean isLiveStream = si.isLiveStream();
					
					if( isLiveStream )
					{
						RemoteStreamInfoCallback callback;
						
						pendingTrackItem = item;
						
						callback = new RemoteStreamInfoCallback(this, item);
						
						RemoteInfoTask task;
						
						task = new RemoteInfoTask(callback);
						
						infoTask = task;
						
						task.execute(item.getUri());
					}
					else
					{
						pendingTrackItem = item;
						Audio83094TrackInfoCallback callback;
						callback = new Audio83094TrackInfoCallback(this, item);
						
						if( item.isAsset() )
						{
							AssetInfoTask task = new AssetInfoTask(callback);
							infoTask = task;
							try
							{
								String uri = item.getUri();
								String folder = (playlist != null) ? playlist.getFolder() : null;
								
								// Asset paths are relative to the playlist folder. For example,
								// folder "a" and URI "b.mp3" open "a/b.mp3". Without a playlist
								// the URI is opened as it is.
								if( (folder != null) && !"".equals(folder) )
									uri = folder + "/" + uri;
								
								AssetFileDescriptor fd = getAssets().openFd(uri);
								
								task.execute(fd);
							}
							catch( IOException e )
							{
								// When the asset cannot be opened, both fields are cleared and the
								// item is posted to ApplyTrackInfoRunnable on the main thread.
								e.printStackTrace();
								
								infoTask = null;
								pendingTrackItem = null;
								
								if( uiHandler != null )
								{
									ApplyTrackInfoRunnable r = new ApplyTrackInfoRunnable(Audio83094.this, item);
									uiHandler.post(r);
								}
							}
						}
						else
						{
							MetadataExtractTask task;
	
							task = new MetadataExtractTask(callback);
							infoTask = task;
	
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					// With no pending item, an error runnable is posted instead of starting a
					// task.
					if( uiHandler != null )
						uiHandler.post(new Audio83094TrackInfoErrorRunnable(this));
				}
			break;
		}
	}


	/**
	 * Binds the audio service with a START action and the cache service, unless already bound or
	 * requested. It registers the three receivers, using each field as its registration flag, then
	 * syncs the seek bar. onStop unbinds, unregisters and nulls them, so the next onStart repeats
	 * the work.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		
		ActivityHelper.updateActionBar(actionBar, themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if( (serviceBound == false) && (bindRequested == false) )
		{
			bindRequested = true;
			Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// ringtoneFlag is the cache connection's bound flag.
		if( (ringtoneFlag == false) && (cacheBindRequested == false) )
		{
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if( audioServiceReceiver == null )
		{
			IntentFilter filter;
			filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			
			audioServiceReceiver = new Audio83094$AudioServiceReceiver(this);
			if( audioServiceReceiver != null )
				registerReceiver(audioServiceReceiver, filter);
		}
				
		if( ringtoneReceiver == null )
		{
			IntentFilter filter;
			filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio83094$SetRingtoneReceiver(this);
			
			if( ringtoneReceiver != null )
				registerReceiver(ringtoneReceiver, filter);
		}

		if( playlistManagerReceiver == null )
		{
			IntentFilter playlistFilter;
			playlistFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			
			playlistManagerReceiver = new Audio83094$PlaylistManagerReceiver(this);
			if( playlistManagerReceiver != null )
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}

		updateSeekBar();
	}


	/**
	 * Looks the seek bar up again on each call. When this playlist is playing and the track is
	 * prepared, it sets max to the duration and shows the position and the total time, with -1
	 * shown as 0:00. While playing it reposts seekUpdater one second ahead. An unprepared track
	 * leaves the bar at 0, and another playlist disables it.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if( seekBar != null )
		{
			if( (audioService != null) && isPlaylistPlaying() )
			{
				seekBar.setEnabled(true);
				
				if( audioService.isPrepared() )
				{
					seekBar.setMax(audioService.getDuration());
					
					if( trackTitleView == null )
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPos = audioService.getPosition();
					
					if( seekPos != -1 )
					{
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int duration = audioService.getDuration();
					
					if( duration != -1 )
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					
					if( audioService.isPlaying() == true )
					{
						seekBar.removeCallbacks(seekUpdater);
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new Audio83094SeekBarListener(this));
				
				// The buttons follow isPlaying, so a prepared but paused track shows play.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	
	/**
	 * Rewinds the bar and time to zero, finding the bar first if onStop has dropped it.
	 */
	final void resetSeekBar()
	{
		if( seekBar == null )
		{
			SeekBar s = (SeekBar)findViewById(R.id.seekbar);
			seekBar = s;
		}
		
		if( seekBar != null )
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTimeText("0:00");
	}

	
	void startProgressUpdates()
	{
		if( progressUpdater != null )
			progressUpdater.start();
	}

	/**
	 * The timer is stopped and the time shown only once the time view has been found; before that
	 * the timer keeps running.
	 */
	void stopProgressAndShowTime()
	{
		if( progressUpdater != null)
		{
			if( timeCurrentView != null )
			{
				progressUpdater.stop();

				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the cache sync. It unbinds any service whose bind was requested or completed, unregisters
	 * the receivers and drops view references that later lookups refill.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if( playlistExpandable == true && (Audio83094_PlaylistManager.isSavingOrExpanding(this) == false) )
		{
			savePlaylist();
		}
		
		if( infoLoadTask != null )
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		
		if( (serviceBound == true) || (bindRequested == true) )
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if( (ringtoneFlag == true) || (cacheBindRequested == true) )
		{
			unbindService(cacheServiceConnection);
			ringtoneFlag = false;
			cacheBindRequested = false;
		}
		
		if( audioServiceReceiver != null )
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if( ringtoneReceiver != null )
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if( playlistManagerReceiver != null )
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		this.trackTitleView = null;
		
		this.seekBar = null;
		
		this.hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	
	/**
	 * The playlist is handed over through the manager's static current-playlist slot rather than
	 * the intent, and is set there before startService.
	 */
	final void savePlaylist()
	{
		Intent intent;
		
		intent = new Intent( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.action.SAVE", null, this, Audio83094_PlaylistManager.class );
		intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83094_playlist.json" );
		Audio83094_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	
	/**
	 * Shows the spinner in the refresh item when the menu exists; otherwise sets refreshInProgress
	 * so onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress()
	{
		if( refreshMenuItem != null )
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
	 * Clears the spinner and the pending flag together, so a later menu build does not show it
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView(null);
		}
		
		refreshInProgress = false;
	}

	
	/**
	 * Builds a playlist with the saved modes but without calling setTracks, and publishes it as
	 * the manager's current playlist. It then asks the manager to expand it from the four resource
	 * arrays and save the result. If the builder returns null, a toast is shown and the list is
	 * rebound to the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent;
		
		intent = new Intent( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83094_PlaylistManager.class );
		
		PlaylistExpander expander;
		expander = new PlaylistExpander(this);
		
		Playlist newPlaylist = expander.setPath("Audio83094/playlist_513004_530702_83094")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if( newPlaylist != null )
		{
			Audio83094_PlaylistManager.setCurrentPlaylist(newPlaylist);
						
			intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_files );
			intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_titles );
			intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_descriptions );
			intent.putExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.draralio.audio.bible.kjv.offline.R.array.Audio83094_track_types );
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83094_playlist.json");
	
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
								
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshListAdapter(this.getListView());
		}
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, when the list view applies it.
		savedListState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		
		if( savedListState != null )
		{
			getListView().onRestoreInstanceState(savedListState);
			
			savedListState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// Saves the scroll position each time the screen leaves the foreground.
		LifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();

		configChangePending = false;
	}


	/**
	 * For expandable playlists, re-reads the manager's status: EXPANDED starts a fresh expansion
	 * and SAVED starts a load with a one-day age. Any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if( playlistExpandable == true )
		{
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio83094_PlaylistManager.readStatus(this);
			
			if( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if( status == PlaylistStatus.SAVED )
			{
				// one day
				long maxAgeMillisecs = 86400000L;
				
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}


	@Override
	protected void onDestroy()
	{
		// Cancels a running info task, stops the timer and drops references held by the activity.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		AudioService s = audioService;
		
		if( infoTask != null )
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		if( progressUpdater != null )
		{
			progressUpdater.stop();
		}
		
		pendingTrackItem = null;
		audioService = null;
		
		if( frostingView != null )
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
		
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause clears the flag.
		configChangePending = true;
		
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Saves the list scroll state, the track-info dialog state and scroll offset, the refresh
	 * flags and the title text, under the keys onCreate and onRestoreInstanceState read.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedListState = getListView().onSaveInstanceState();
		
		savedInstanceState.putParcelable("listState", savedListState);

		if( pendingTrackItem != null )
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if( showingTrackInfo == true )
		{

			if( trackInfoView != null )
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				
				if( view != null )
				{
					trackInfoScrollY = view.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}


	/**
	 * The text is stored in statusText even when no view exists, so it can be saved and compared
	 * with the no-track string by the receivers.
	 */
	final void setTrackTitle(String title)
	{
		this.statusText = title;
		
		if( trackTitleView == null )
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if( trackTitleView != null )
		{
			trackTitleView.setText(title);
		}
	}
	
	
	void setCurrentTimeText(String time)
	{
		if( timeCurrentView == null )
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		
		if( timeCurrentView != null )
			timeCurrentView.setText(time);
	}


	private void setTotalTimeText(String time)
	{
		if( timeTotalView == null )
			timeTotalView = (TextView)findViewById(R.id.time_total);
		
		if( timeTotalView != null )
			timeTotalView.setText(time);
	}


	// Whether the audio cache holds a local file for the given uri
	boolean isCached(String uri)
	{
		// False without a bound cache service or with a null or empty URI; otherwise checks that
		// the file at the cache path exists on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * Hands newPlaylist to the audio service and resets it, carrying over the service's current
	 * track and state where it can. If the service's playlist is neither the activity's playlist
	 * nor the same as newPlaylist, the service is left untouched. Example: the service is at index
	 * 4 of an older copy. If newPlaylist has the same item at 4, the index stays 4; if the item
	 * moved to 6, indexOf finds 6.
	 */
	void syncPlaylist(Playlist newPlaylist)
	{
		// do/while(false) lets each failed check break straight to the end.
		do
		{
			AudioService s = audioService;
			if( s == null ) break;
			
			if( newPlaylist == null ) break;
			
			Playlist oldPlaylist = s.getPlaylist();
			
			if( oldPlaylist != null )
			{
				if( oldPlaylist.isSamePlaylist(playlist) == false )
				{
					boolean compatible = oldPlaylist.isSamePlaylist(newPlaylist);
					
					if( !compatible )
						break;
					
					// Keeps the old index if newPlaylist holds the service's current item there.
					// Otherwise it searches newPlaylist by item, then by URI. If neither is found,
					// the new playlist's index is left alone.
					int newIndex = oldPlaylist.getCurrentIndex();
					
					if( (newIndex == -1) || !AudioItem.isSameItem(newPlaylist.getItem(newIndex), s.getCurrentItem()) )
					{
						AudioItem oldItem = s.getCurrentItem();
						
						if( oldItem != null )
						{
							newIndex = newPlaylist.indexOf(oldItem);
							
							if( newIndex == -1 )
							{
								String filePath;
								
								filePath = oldItem.getUri();
								
								newIndex = newPlaylist.indexOfUri(filePath);
							}
						}
						else
						{
							newIndex = -1;
						}
					}
					
					if( newPlaylist.isValidIndex(newIndex) )
					{
						newPlaylist.setCurrentIndex(newIndex);
					}
				}

				// The service's playback state is copied onto the new playlist whenever the
				// service had a playlist.
				newPlaylist.setState(s.getState());
			}

			
			s.setPlaylist(newPlaylist);
			s.reset();
		}
		while( false );
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A tapped row plays its playlist index; negative indices are ignored.
		int index = position + listOffset;
		
		if( index >= 0 )
		{
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

}
