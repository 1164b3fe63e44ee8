/*
 * Shows one audio playlist as a list with playback controls, and drives playback, caching,
 * ringtone setting and playlist loading through started and bound services. The playlist is either
 * built in memory from resource arrays or obtained from Audio83053_PlaylistManager, which loads or
 * expands it from a JSON file and answers with broadcasts. PlaylistManagerReceiver turns those
 * broadcasts into a new playlist field and syncs it into the bound AudioService. The activity
 * keeps its own playlist and compares it with the service's, so the controls act on the service
 * only while both hold the same playlist. onStart binds the two services and registers three
 * receivers, onStop undoes all of it, and play order and repeat mode are kept in a shared
 * preferences file and reapplied to every playlist the activity takes on.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Receives clicks from the play, pause, previous, next, shuffle and repeat views that onCreate
 * wires to this listener.
 */
public class Audio83053 extends SherlockListActivity implements View.OnClickListener {

	// Broadcasts received from the Service
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is created and registered in onStart and unregistered and set back to
	 * null in onStop, so a non-null value means the receiver is currently registered.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	// Features that can be enabled or disabled
	private boolean alarmEnabled = true;
	/**
	 * Each feature flag is checked twice: onCreateContextMenu uses it to decide whether to add the
	 * menu entry, and onContextItemSelected checks it again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean shareContextEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider to it.
	 */
	private boolean shareOptionsEnabled = true;
	boolean dialogShown = false;

	
	// Services
	private static boolean sDefaultActionBar = true;
	/**
	 * Static, so every instance of this activity shares one helper; onCreate asks it whether the
	 * action bar should show home-as-up.
	 */
	private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate then fills it from
	 * ActivityHelper.getThemeId, and the value is reused for the action bar and for the app title
	 * in share text.
	 */
	int themeStyle = -1;
	private PlayerType playerType = PlayerType.STREAM;
		
	AudioService audioService; // can be set to NULL
	AudioCacheService cacheService; // can be set to NULL

	/**
	 * These flags stop a second bindService call while a bind is pending, and onStop unbinds
	 * whenever either flag of a pair is set and then clears both.
	 */
	boolean serviceConnected = false;
	boolean cacheServiceBound = false;
	private boolean cacheBindRequested = false;
	private boolean bindRequested = false;
	
	/**
	 * Connection objects receive this activity, so the service callbacks can reach its fields.
	 */
	private ServiceConnection audioServiceConnection = new Audio83053AudioServiceConnection(this);
		
	private ServiceConnection cacheServiceConnection = new Audio83053CacheServiceConnection(this);

	/**
	 * Group ids tell onContextItemSelected which action a context-menu entry stands for; the item
	 * id of each entry carries the list position of the row.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE_LINK = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_TRACK_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_TRACK_BACKGROUND = 12;
	private static final int CONTEXT_MENU_GROUP_CACHE_TRACK_REMOVE = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_PAUSE_TRACK = 15;
	private static final int CONTEXT_MENU_GROUP_PLAY_PLAY_TRACK = 16;
	private static final int CONTEXT_MENU_GROUP_PLAY_STOP_TRACK = 17;
	private static final int CONTEXT_MENU_GROUP_PLAY_RESET_TRACK = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHED_TRACK = 19;
	
	
    /**
     * onCreateDialog answers this id with the dialog from AboutDialogFactory.
     */
    private static final int PROGRESS_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * The track info fields hold the metadata shown in TRACK_INFO_DIALOG; onSaveInstanceState
     * writes them to the bundle and onCreate reads them back, so the dialog survives recreation.
     */
    int trackInfoScrollY;
    /**
     * The item whose metadata is being fetched or shown; it is set before
     * GETTING_TRACK_INFO_DIALOG is shown because onPrepareDialog reads it to start the lookup.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;		
    /**
     * The running metadata lookup, stored so that onDestroy can cancel it.
     */
    Cancelable trackInfoTask;
    private View trackInfoView;
    /**
     * onPrepareDialog fills the track info view only while this is true.
     */
    boolean showingTrackInfo;
    
    /** True if the playlist can be expanded. */
    private boolean playlistExpandable;
    
    /**
     * Null when the refresh item was removed or the options menu has not been built yet;
     * showRefreshProgress then records the request in refreshInProgress instead.
     */
    MenuItem refreshMenuItem;

	boolean resumePending;
	/**
	 * While true, the next updateListAdapter call with a playlist and a bound service may start
	 * track 0, and then clears it; onCreate sets it to false.
	 */
	boolean initialScrollPending;
	
	private TextView titleView;
	private ImageView coverView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * The activity's own playlist, which can differ from the service's; the play controls, track
	 * info and share code read from this one.
	 */
	Playlist playlist;
    PlaylistTask playlistTask;
    private boolean retainingInstance;
    /**
     * List scroll state taken in onSaveInstanceState, handed over by onRestoreInstanceState and
     * applied once in onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * refreshInProgress records a progress request made before the refresh item existed;
     * needRefreshAction decides whether the refresh item stays in the options menu.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
	
    /**
     * Created with the activity, so posted runnables run on the thread that built it; the track
     * info code posts its error and result runnables here.
     */
    private final Handler handler = new Handler();
    
    /**
     * Rotation captured in onCreate; -1 until a display was found.
     */
    private int displayRotation = -1;
    
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    

    /**
     * Started when playback is paused and stopped for the other states, so it runs only while
     * playback is paused.
     */
    RepeatingTimer progressTimer = new RepeatingTimer(new Audio83053BlinkRunnable(this));
    
	/**
	 * Posted on the seek bar one second after refreshPlaybackUi runs during playback.
	 */
	Runnable progressUpdater = new Audio83053ProgressUpdateRunnable(this);  

    

	/**
	 * Creates the adapter on the first call and only swaps the playlist into it later, so the same
	 * adapter and its view state are reused. A null list view makes the whole call a no-op.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83053));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore previous list position
			SharedPreferences settings = this.getPreferences(0);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Starts track 0 when the service asks for auto-play, or when it is idle with a
			// different playlist. For example, an idle service that holds another playlist makes
			// the first track of this one start, while an idle service that already holds this
			// playlist leaves playback alone.
			if (this.initialScrollPending && playlist != null && audioService != null) {
				boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !playingCurrentPlaylist)) {
					this.playTrack(0); 
				}
				this.initialScrollPending = false;
			}
		}
	}
	
	/**
	 * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show the "off" icon.
	 */
	void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleImage =  (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (playOrder) {
				case SEQUENTIAL: 
					shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the order to both the activity's playlist and the service's, updates the icon,
	 * stores the order and shows the message if one is given.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			// The activity's list is reshuffled on every switch to SHUFFLE, so turning shuffle on
			// again yields a new order.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlayOrder(playOrder);
			// The service's list is shuffled only when its order differs from the activity's
			// freshly shuffled list, or when the activity has no list; when both already share one
			// order, no second shuffle breaks that match.
			if ((playOrder == PlayOrder.SHUFFLE) && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		this.updateShuffleIcon(playOrder);

		// Save preferences
		SharedPreferences preferences = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				// The enum constant's name is stored, and getPlayOrder turns it back with valueOf,
				// so renaming a constant would break reading values saved earlier.
				preferencesEditor.putString("PLAYLIST_MODE", playOrder.name());
				preferencesEditor.commit();
			}
		}
		
		// The options-menu path passes null, so it changes the mode without a toast.
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}
	
	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatImage =  (ImageView)this.findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (repeatMode) {
				case OFF: 
					repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK: 
					repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the activity's playlist separately, since the two can
	 * hold different lists, then updates the icon and stores the mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		this.updateRepeatIcon(repeatMode);

		// Save preferences
		SharedPreferences preferences = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				preferencesEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}
	
	/**
	 * A single Toast is reused, so repeated taps replace its text instead of queuing one toast
	 * after another.
	 */
	private Toast toast = null; 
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
	 * The pause button shows only when playback is on and the service holds this activity's
	 * playlist. For example, a service playing another playlist leaves the play button visible
	 * here, because isPlaying alone is not enough.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingCurrentList = isPlaying? this.isPlayingCurrentPlaylist() : false;

		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}	
		if (playButton != null) {
			if (isPlayingCurrentList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}	
		if (pauseButton != null) {
			if (isPlayingCurrentList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks the position as current, hands the activity's playlist to the service and starts the
	 * play action for that index. The item is read from the adapter, so the position must be an
	 * adapter position.
	 */
	private void playTrack(int position) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedAudioItem = (AudioItem)this.getListAdapter().getItem(position);

		if (selectedAudioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-play is turned off before starting, so the service's shouldAutoPlay does not
			// make a later updateListAdapter restart track 0.
			audioService.setAutoPlay(false);
			Intent bindIntent = new Intent(audioService.getPlayAction(), 
				null, this, audioService.getClass());
			bindIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", position);
			this.startService(bindIntent);
			// refreshPlaybackUi sets the title from the service only while titleView is null, so
			// clearing it here makes the next refresh show the new track's title.
			titleView = null; // Refresh it...
			// Without a connection the bind is started here, and the UI refresh then waits for the
			// connection; with one the UI is refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.refreshPlaybackUi();
			}
		}
	}

	/**
	 * Installs a newly loaded playlist in the service, keeping the service's current track when
	 * the service was playing the same playlist. When the service holds a different playlist, it
	 * returns without touching the service at all.
	 */
	private void syncPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Callers pass the activity's own playlist field, so this compares the service
				// list with the list being installed.
				if (!serviceList.isIdentical(playlist)) {
					if (serviceList.isSamePlaylist(newPlaylist)) {
						// Example: the service is at index 5, but the reloaded list holds that
						// item at index 7; the check fails, indexOf finds 7, and 7 becomes current
						// in the new list.
						int trackIndex = serviceList.getCurrentIndex();
						// The service's index is trusted only while it points at the item the
						// service is playing in the new list. Otherwise the item is looked up in
						// the new list, first by item and then by URI. If both lookups fail, the
						// index stays -1 and the new list keeps its own current index.
						if (trackIndex == -1 || !AudioItem.isSameItem(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
							AudioItem serviceItem = audioService.getCurrentItem();
							if (serviceItem != null) {
								trackIndex = newPlaylist.indexOf(serviceItem);
								if (trackIndex == -1) {
									trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
								}
							} else {
								trackIndex = -1;
							}
						}
						if (newPlaylist.isValidIndex(trackIndex)) {
							newPlaylist.setCurrentIndex(trackIndex);
						}
					} else {
						return;
					}
				}
				// The playback state is copied from the service so that the new list reports the
				// same state the service is in.
				newPlaylist.setState(audioService.getState());
			}
			// When the service had no playlist, the new list is installed directly, with no index
			// reconciliation.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
		
	private void setTotalTime(String timeValue) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeValue);
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and setRingtone passes only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: ringtoneTypeName = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: ringtoneTypeName = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: ringtoneTypeName = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	void setCurrentTime(String timeValue) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeValue);
		}
	}

	/**
	 * statusText keeps the title even when no view exists yet, so onSaveInstanceState can store it
	 * and the broadcast receiver can compare it with the "no track" text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;			
		if (titleView == null) {
			titleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Builds a playlist from the path with the stored modes, puts it in the manager's static slot
	 * and starts the manager's expand action with the track resource arrays. The manager is also
	 * told to save the expanded list to the JSON file.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.action.EXPAND", 
				null,
				this.getApplicationContext(),
				Audio83053_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expanded = expander.setPath("Audio83053/playlist_513004_530702_83053")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName())
			.build();

		// The refresh spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
		// ERROR_EXPANDING status.
		if (expanded != null) {			
			Audio83053_PlaylistManager.setLoadedPlaylist(expanded);
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83053_track_files);
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83053_track_titles);
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83053_track_descriptions);
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83053_track_types);
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83053_playlist.json");
			expandIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			this.showRefreshProgress();
		} else {
			
			// On failure the adapter is rebound to whatever playlist the activity already holds,
			// so the list still shows.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListAdapter(this.getListView());
		}
	}
	
	/**
	 * Clears the deferred flag as well, so a later onCreateOptionsMenu does not show the spinner
	 * again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The stored mode wins, and a missing key yields OFF. A stored name that matches no constant
	 * makes valueOf throw IllegalArgumentException. The fallback to the playlist, then the
	 * service, then OFF runs only when no preferences object was returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Works like getRepeatMode for the play order: the stored name wins, a missing key gives
	 * SEQUENTIAL, and the playlist or service is consulted only without a preferences object.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset for updateListAdapter to restore. For
	 * example, row 12 scrolled 30 pixels past the top saves listIndex 12 and listTop -30, and
	 * setSelectionFromTop(12, -30) returns to the same spot. An empty list saves a top of 0.
	 */
	private void savePreferences() {
		{
        int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putInt("listIndex", index);
				preferencesEditor.putInt("listTop", top);
				// Playback state and current index are stored only when a playlist exists.
				if (playlist != null) {
					preferencesEditor.putString("playerState", playlist.getState().name());
					preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				preferencesEditor.commit();
			}
		}
		}
	}
		
	/**
	 * Compares playlists only, whatever the service's playback state, so a paused or stopped
	 * service with the same list still counts.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		// Cancelling the running task first means at most one sync task runs at a time; onStop
		// cancels it too.
		if (expandTask != null) {
			expandTask.cancel(true);
		}
		expandTask = new Audio83053CacheSyncTask();
		expandTask.activity = this;
		expandTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the superclass, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.reset();
						Intent bindIntent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
						// The playlist's current index is sent, or 0 when no playlist is loaded;
						// player type 0 is the same value onStart binds with.
						bindIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						bindIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
						this.startService(bindIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent bindIntent = new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass());
						this.startService(bindIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent bindIntent = new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass());
						this.startService(bindIntent);
					}
					break;
				case R.id.prev:
					// While the service plays this list, previous and next go to the service.
					// Otherwise only the local current index moves, and the adapter is redrawn so
					// the highlighted row follows.
					if (this.isPlayingCurrentPlaylist()) {
						Intent bindIntent = new Intent(audioService.getPreviousAction(), 
								null, this, audioService.getClass());
						this.startService(bindIntent);
					} else if (playlist != null) {
						playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (this.isPlayingCurrentPlaylist()) {
						Intent bindIntent = new Intent(audioService.getNextAction(), 
								null, this, audioService.getClass());
						this.startService(bindIntent);
					} else if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// The toggle is based on the stored order, not on the playlist, so it works
					// before any playlist is loaded.
					if (this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
						this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
					} else {
						this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// Each tap moves the repeat mode one step around the cycle OFF, ONE_TRACK,
					// ALL_TRACKS and back to OFF, with a toast for the new mode.
					RepeatMode repeatMode = this.getRepeatMode();
					switch (repeatMode) {
						case OFF: this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song)); break;
						case ONE_TRACK: this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs)); break;
						case ALL_TRACKS: this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off)); break;
					}
					break;
			}
		}
	}
	
	/**
	 * Every entry's item id is the list position given to menu.add, and adding listOffset turns it
	 * into a playlist index; for example, with an offset of 0, row 4 acts on item 4.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// Items with id -1 did not come from this activity's context menu and go straight to the
		// superclass.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case CONTEXT_MENU_GROUP_RINGTONE: if (ringtoneEnabled) this.setRingtone(index, RingtoneManager.TYPE_RINGTONE); break;
				case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND: if (notificationEnabled) this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION); break;
				case CONTEXT_MENU_GROUP_ALARM_SOUND: if (alarmEnabled) this.setRingtone(index, RingtoneManager.TYPE_ALARM); break;
				case CONTEXT_MENU_GROUP_SHARE_LINK:
					if (shareContextEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedAudioItem = playlist.getItem(index);
							if (selectedAudioItem != null) {
								String contentUrl = this.getListeningText(selectedAudioItem);
								// When the item yields no text, the share text falls back to
								// "listening to" with the app title.
								if (contentUrl.length() == 0) {
									contentUrl = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, contentUrl);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							this.startActivity(shareIntent);	
						}
					}
					break;
				case CONTEXT_MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem selectedAudioItem = playlist.getItem(index);
						if (selectedAudioItem != null) {
							selectedAudioItem.getType().isLiveStream();
							// Only the item is stored here; onPrepareDialog for
							// GETTING_TRACK_INFO_DIALOG reads it and starts the lookup.
							trackInfoItem = selectedAudioItem; // needed for onPrepareDialog()
							this.showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				case CONTEXT_MENU_GROUP_CACHE_TRACK_PLAY:
					if (playlist != null) {
						AudioItem selectedAudioItem = playlist.getItem(index);
						// Live streams and items that cannot be downloaded are skipped. A bound
						// cache service is called directly; otherwise a DOWNLOAD intent starts the
						// service with the same URI and AUTOPLAY set to true.
						if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedAudioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedAudioItem.getUri());
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_CACHE_TRACK_BACKGROUND:
					if (playlist != null) {
						AudioItem selectedAudioItem = playlist.getItem(index);
						// Same as the entry above, but the download runs without auto-play, both
						// in the direct call and in the intent extra.
						if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedAudioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedAudioItem.getUri());
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_GROUP_CACHE_TRACK_REMOVE:
					// Cancelling needs a bound cache service. There is no intent fallback here.
					if (playlist != null && cacheService != null) {
						AudioItem selectedAudioItem = playlist.getItem(index);
						if (selectedAudioItem != null) {
							cacheService.cancelDownload(selectedAudioItem.getUri());
						}
					}
					break;
				case CONTEXT_MENU_GROUP_PLAY_TRACK:
					this.playTrack(index);
					break;
				// Both this group and the one above start the chosen track through playTrack.
				case CONTEXT_MENU_GROUP_PLAY_PAUSE_TRACK:
					this.playTrack(index);
					break;
				// Sends the pause action, but only when the row is the service's current track in
				// this same playlist; any other row does nothing.
				case CONTEXT_MENU_GROUP_PLAY_PLAY_TRACK: 
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(index)) {
									audioService.reset();
									audioService.setAutoPlay(false);
									Intent bindIntent = new Intent(audioService.getPauseAction(), 
											null, this, audioService.getClass());
									this.startService(bindIntent);
								}
							}
						}
					}
					break;
				// Sends the stop action, with the same rule: the row must be the service's current
				// track in this same playlist.
				case CONTEXT_MENU_GROUP_PLAY_STOP_TRACK:
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(index)) {
									audioService.reset();
									audioService.setAutoPlay(false);
									Intent bindIntent = new Intent(audioService.getStopAction(), 
											null, this, audioService.getClass());
									this.startService(bindIntent);
								}
							}
						}
					}
					break;
				// For the service's current track, playback seeks to 0 and the cached progress is
				// cleared. For any other row only the cached progress is cleared, which needs a
				// bound cache service. The list is redrawn only when one of these happened.
				case CONTEXT_MENU_GROUP_PLAY_RESET_TRACK:
					if (audioService != null) {
						if (playlist != null) {
							boolean reset = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
								audioService.reset();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								if (cacheService != null) {
									cacheService.setProgress(playlist.getItemUri(index), 0);
								}
								reset = true;
							} else if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
								reset = true; 
							}
							if (reset) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				// Deletes the cached file through the bound service, or through a DELETE intent to
				// the cache service when none is bound.
				case CONTEXT_MENU_GROUP_DELETE_CACHED_TRACK:
					if (playlist != null) {
						AudioItem selectedAudioItem = playlist.getItem(index);
						if (selectedAudioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(selectedAudioItem.getUri());
							} else {
								Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", selectedAudioItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly, without setting
					// handled.
					return super.onContextItemSelected(item); 
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Checks in order: mounted external storage, a loaded playlist, a valid index, not a live
	 * stream, and, for ringtones only, a device that can make calls. Each failed check shows its
	 * own toast; otherwise SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int audioItemIndex, int type) {
		String storageState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(audioItemIndex) ? playlist.getItem(audioItemIndex) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!canMakeCalls() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the JSON playlist, accepting a saved copy no older than
	 * maxAgeInMillis; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * leads to expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAgeInMillis) {
		this.startService(new Intent("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.action.LOAD",
			null, this, Audio83053_PlaylistManager.class)
			.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83053_playlist.json")
			.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis));
	}
		
	/**
	 * Builds the views and wires the controls, applies the theme, restores the saved dialog and
	 * title state, and then picks where the playlist comes from.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
        this.setContentView(R.layout.audio_list);
		
         ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
	     if (stub != null) {
	    	 stub.setLayoutResource(R.layout.music_controls);
	    	 // With View.NO_ID, the inflated view keeps the id from its own layout.
	    	 stub.setInflatedId(View.NO_ID);
	    	 // If inflation yields no view, the stub is hidden instead.
	    	 View inflated = stub.inflate();
	    	 if (inflated == null) {
	    		 stub.setVisibility(View.GONE);
	    	 } else {
	    		 TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
	    		 if (titleView != null) {
	    			 try {
	    				 // An unparsable colour is ignored, so the title keeps its layout colour.
	    				 titleView.setTextColor(ColorParser.parseColor("#bebebe")); // Improves legibility
	    			 } catch (IllegalArgumentException x) {}
	    		 }
	    	 }
	     }
	     if (playButton == null) {
	    	 playButton = (ImageButton)this.findViewById(R.id.play);
	     }
	     if (playButton != null) {
	    	 playButton.setOnClickListener(this);
	     }
	     if (pauseButton == null) {
	    	 pauseButton = (ImageButton)this.findViewById(R.id.pause);
	     }
	     if (pauseButton != null) {
	    	 pauseButton.setOnClickListener(this);
	     }
	     ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
	     if (prevButton != null) {
	    	 prevButton.setOnClickListener(this);
	     }
	     ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
	     if (nextButton != null) {
	    	 nextButton.setOnClickListener(this);	     
	     }
	     View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
	     if (shuffleBox != null) {
	    	 shuffleBox.setOnClickListener(this);
	     }
	     View repeatBox = this.findViewById(R.id.indicator_repeat_box);
	     if (repeatBox != null) {
	    	 repeatBox.setOnClickListener(this);
	     }

		// The theme is looked up only while still unset, so a value chosen earlier is kept.
		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View view = findViewById(R.id.background_frosting);

		if(view != null) {
			// The alpha byte 0x7f is 127 of 255, so the gray is about half transparent.
			view.setBackgroundColor(0x7f333333); // Translucent gray for legibility
		}

		boolean retry = false;
		if (state != null) {
			this.showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			// A saved item means a metadata lookup was under way when the state was saved; retry
			// then forces the playlist load to accept no saved copy.
			retry = this.trackInfoItem != null;
			this.trackInfoTitle = state.getString("TrackInfoTitle");
			this.trackInfoAlbum = state.getString("TrackInfoAlbum");
			this.trackInfoArtist = state.getString("TrackInfoArtist");
			this.trackInfoYear = state.getString("TrackInfoYear");
			this.trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			this.trackInfoDescription = state.getString("TrackInfoDescription");
			this.trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			this.statusText = state.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			this.refreshInProgress = state.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = state.getBoolean("NeedRefreshAction");
			this.playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		// Cleared here, so no auto-play of track 0 happens unless something sets it again before
		// the adapter update.
		this.initialScrollPending = false;

		// With the manager idle, an expandable playlist is loaded from file and arrives later by
		// broadcast, while any other playlist is built at once from the resource arrays.
		if (!Audio83053_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83053_track_types, R.array.Audio83053_track_files);
			if (this.playlistExpandable) {
				needRefreshAction = true;
				// No age limit while track info is shown or still being looked up
				startPlaylistLoad(this.showingTrackInfo || retry ? 0 : 86400000L); 
			} else {
		        this.playlist = new PlaylistExpander(this)
		        	.setPath("Audio83053/playlist_513004_530702_83053")
		        	.setTracks(this, R.array.Audio83053_track_files, R.array.Audio83053_track_titles, R.array.Audio83053_track_descriptions, R.array.Audio83053_track_types)
		        	.setSource(PlaylistSource.AUTOMATIC)
		        	.setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName())
		        	.build();
				this.updateListAdapter(listView);
			}
		} else {
			// While the manager is busy no new request is made; expandability is worked out again
			// only on a fresh start, because a restored bundle already holds it.
			if (state == null)	{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83053_track_types, R.array.Audio83053_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner now if an expansion is running, or defers it until the menu
			// exists.
			if (Audio83053_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Makes the volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		ScreenHelper.applyTo(this);

		// Remember the current display rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the menu only for a valid playlist index. Every entry's item id is the raw list
	 * position, which onContextItemSelected offsets again. The ringtone entry also needs a device
	 * that can make calls.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedAudioItem = playlist.getItem(index);
			if (selectedAudioItem != null) {
				menu.setHeaderTitle(selectedAudioItem.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && canMakeCalls()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareContextEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE_LINK, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * The track info view is kept in a field because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position. Cancelling either dialog goes to a listener
	 * that receives this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
		    case PROGRESS_DIALOG: dialog = AboutDialogFactory.createAboutDialog(this); break;
			case TRACK_INFO_DIALOG: 
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			    dialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new ServiceDialogClickListener(this))
		            .setOnCancelListener(new ServiceDialogCancelListener(this))
		            .create();
			    break;
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
			    progressDialog.setMessage(getString(R.string.getting_track_info));
			    progressDialog.setIndeterminate(true);
			    progressDialog.setOnCancelListener(new ServiceCancelTaskListener(this));
				break;
		    default: dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	/**
	 * Inflates the list menu, attaches the share provider with a share intent built at this
	 * moment, then adds the default menu. The refresh item is kept only when needRefreshAction is
	 * true, and a spinner deferred by showRefreshProgress is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getSupportMenuInflater();		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareOptionsEnabled) {
			
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider(); 
				if (actionProvider != null) {
	                actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
				
		// Keeping a reference to the refresh item lets showRefreshProgress and hideRefreshProgress
		// swap its action view later.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);		
			if (refreshInProgress) {
				this.showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}	

	/**
	 * Cancels any metadata lookup, stops the blink timer, drops the service reference and detaches
	 * the cover image, so nothing from here is used after destruction.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService playbackService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		this.audioService = null;
		if (coverView != null) {
			coverView.setImageDrawable(null);
			coverView.setBackgroundDrawable(null);
			coverView = null;
		}
	}

	/**
	 * Offset between list positions and playlist indexes: it is added when mapping a row to an
	 * item and subtracted when selecting a row for an index.
	 */
	private int listOffset;
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows whose index would be negative are ignored.
		if ((position + listOffset) >= 0) {
			this.playTrack(position + listOffset);
		}
		super.onListItemClick(l, v, position, id);		
	}
	
	/**
	 * Items handled here return true at once; the others fall through to
	 * ActivityHelper.handleOptionsItem and then the superclass, in that order.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				handled = true;
				if (audioService != null) {
					Intent bindIntent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					this.startService(bindIntent);
				}
				break;
			case R.id.refresh:
				handled = true;
				// The list position is saved first, so the rebuilt adapter can restore it after
				// the expansion.
				this.savePreferences();
				this.expandPlaylist();
				break;
			case R.id.share:
				handled = true;
				this.startActivity(this.createShareIntent());
				break;
			// This is left unhandled, so the item still reaches ActivityHelper.handleOptionsItem and the
			// superclass.
			case R.id.shuffle_mode_on: this.setShuffleMode(PlayOrder.SHUFFLE, null); handled = false; break;
			case R.id.shuffle_mode_off: this.setShuffleMode(PlayOrder.SEQUENTIAL, null); handled = false; break;
			// Repeat items count as handled only when a playlist exists; without one they pass on
			// to ActivityHelper and the superclass.
			case R.id.repeat_mode_off: if (playlist != null) { this.setRepeatMode(RepeatMode.OFF, null); handled = true; } else handled = false; break;
			case R.id.repeat_mode_single: if (playlist != null) { this.setRepeatMode(RepeatMode.ONE_TRACK, null); handled = true; } else handled = false; break;
			case R.id.repeat_mode_all: if (playlist != null) { this.setRepeatMode(RepeatMode.ALL_TRACKS, null); handled = true; } else handled = false; break;
			case R.id.goto_current_track:
				int currentIndex = -1;
				if (playlist != null) {
					AudioService playbackService = audioService;
					if (isPlayingCurrentPlaylist()) {
						currentIndex = playbackService.getPlaylist().getCurrentIndex();
					}
				}
				// A service playing this playlist selects its current track's row; without one,
				// the "no current track" toast.
				if (currentIndex != -1) {
					// Subtracting listOffset turns the playlist index back into a list position.
					getListView().setSelection(currentIndex - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default: handled = false;
		}
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position each time the activity leaves the foreground, so it can be restored
	 * on the next adapter update.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		savePreferences();
		
		retainingInstance = false;
	}

	/**
	 * For TRACK_INFO_DIALOG, it fills the view from the track info fields. For
	 * GETTING_TRACK_INFO_DIALOG, it starts the metadata lookup for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    // Each of the five sections is handled the same way: an empty or null value hides its
	    // heading, divider and text, and any other value shows all three with the text.
	    if (id == TRACK_INFO_DIALOG) {
	    	if (showingTrackInfo && trackInfoView != null) {
	    		TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (titleView != null) {
    				if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
	    				titleView.setText(this.getString(R.string.track_has_no_title));
    				} else {
    					titleView.setText(trackInfoTitle);
    				}
	    		}

	    		View headerView = trackInfoView.findViewById(R.id.artist_heading);
	    		View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	    		TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
	    			if (headerView != null) headerView.setVisibility(View.GONE);
	    			if (artistLineView != null) artistLineView.setVisibility(View.GONE);
	    			if (artistTextView != null) artistTextView.setVisibility(View.GONE);
	    		} else {
	    			if (headerView != null) headerView.setVisibility(View.VISIBLE);
	    			if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
	    			if (artistTextView != null) {
	    				artistTextView.setText(trackInfoArtist);
	    				artistTextView.setVisibility(View.VISIBLE);
	    			}
	    		}

	    		headerView = trackInfoView.findViewById(R.id.album_heading);
	    		View albumLineView = trackInfoView.findViewById(R.id.album_line);
	    		TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
	    			if (headerView != null) headerView.setVisibility(View.GONE);
	    			if (albumLineView != null) albumLineView.setVisibility(View.GONE);
	    			if (albumTextView != null) albumTextView.setVisibility(View.GONE);
	    		} else {
	    			if (headerView != null) headerView.setVisibility(View.VISIBLE);
	    			if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
	    			if (albumTextView != null) {
	    				albumTextView.setText(trackInfoAlbum);
	    				albumTextView.setVisibility(View.VISIBLE);
	    			}
	    		}

	    		headerView = trackInfoView.findViewById(R.id.year_heading);
	    		View yearLineView = trackInfoView.findViewById(R.id.year_line);
	    		TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear == null || trackInfoYear.length() == 0) {
	    			if (headerView != null) headerView.setVisibility(View.GONE);
	    			if (yearLineView != null) yearLineView.setVisibility(View.GONE);
	    			if (yearTextView != null) yearTextView.setVisibility(View.GONE);
	    		} else {
	    			if (headerView != null) headerView.setVisibility(View.VISIBLE);
	    			if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
	    			if (yearTextView != null) {
	    				yearTextView.setText(trackInfoYear);
	    				yearTextView.setVisibility(View.VISIBLE);
	    			}
	    		}

	    		headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	    		TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
	    			if (headerView != null) headerView.setVisibility(View.GONE);
	    			if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
	    			if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
	    		} else {
	    			if (headerView != null) headerView.setVisibility(View.VISIBLE);
	    			if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
	    			if (shoutcastTextView != null) {
	    				shoutcastTextView.setText(trackInfoShoutcast);
	    				shoutcastTextView.setVisibility(View.VISIBLE);
	    			}
	    		}
	    		
	    		headerView = trackInfoView.findViewById(R.id.description_heading);
	    		View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	    		TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
	    			if (headerView != null) headerView.setVisibility(View.GONE);
	    			if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
	    			if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
	    		} else {
	    			if (headerView != null) headerView.setVisibility(View.VISIBLE);
	    			if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
	    			if (descriptionTextView != null) {
	    				descriptionTextView.setText(trackInfoDescription);
	    				descriptionTextView.setVisibility(View.VISIBLE);
	    				// Only the description section restores the scroll position; the runnable
	    				// is posted so it runs after the view has been laid out.
	    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    				if (scrollView != null) {
	    					scrollView.post(new ServiceScrollToPositionRunnable(this, scrollView));
	    				}
	    			}
	    		} 
	    	}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Three lookup paths: live streams query the URI remotely, assets are opened as a file
			// descriptor, and any other item is read from its URI. The task is stored in
			// trackInfoTask so that onDestroy can cancel it.
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					this.trackInfoItem = audioItem;
					Audio83053StreamInfoCallback callback = new Audio83053StreamInfoCallback(this, audioItem);
					RemoteInfoTask trackTask = new RemoteInfoTask(callback);
					trackInfoTask = trackTask;
					trackTask.execute(audioItem.getUri());
				} else {
					this.trackInfoItem = audioItem;
					ServiceTrackInfoCallback callback = new ServiceTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
				        AssetInfoTask trackTask = new AssetInfoTask(callback);
				        trackInfoTask = trackTask;
				        try {
				        	String filename = audioItem.getUri();
				        	// The folder is read from the playlist. Without a loaded playlist the
				        	// URI is used as it is.
				        	String folder = playlist != null ? playlist.getFolder() : null;
				        	// Example: folder "audio" and URI "t1.mp3" open "audio/t1.mp3"; a null
				        	// or empty folder opens "t1.mp3" as it is.
				        	if (folder != null && !"".equals(folder)) {
				        		filename = folder + "/" + filename;
				        	}
					        AssetFileDescriptor afd = this.getAssets().openFd(filename);
					        trackTask.execute(afd);
				        } catch (IOException x) {
				        	x.printStackTrace();
			        		trackInfoTask = null;
			        		trackInfoItem = null;
			        		if (handler != null) {
			        			handler.post(new ServiceTrackInfoRunnable(this, audioItem));
			        		}
				        }
					} else {
				        MetadataExtractTask trackTask = new MetadataExtractTask(callback);
				        trackInfoTask = trackTask;
				        trackTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted to the handler instead of
				// showing a result.
				if (handler != null) {
					handler.post(new ServiceTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored play order and repeat mode, each time the
	 * menu is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = this.getPlayOrder();
				int findId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(findId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode playOrder = this.getRepeatMode();
				int findId = R.id.repeat_mode_off;
				switch (playOrder) {
					case OFF: findId = R.id.repeat_mode_off; break;
					case ONE_TRACK: findId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: findId = R.id.repeat_mode_all; break;
				}
				MenuItem item = subMenu.findItem(findId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists: an EXPANDED status runs the expansion again, and a SAVED
	 * status reloads the file, accepting a saved copy up to 86400000 ms, which is 24 hours, old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio83053_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000); // 24 hours
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept for onResume, which applies it to the list and clears it.
		listState = state.getParcelable("listState");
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
		// Marks that the instance is being handed over across a configuration change; onPause sets
		// it back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Besides the list state, it saves the pending lookup item, whether the dialog is open, its
	 * scroll offset and all metadata strings. onCreate reads these back to reopen the same dialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is open; otherwise the previously stored
		// value is not written again.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
    			trackInfoScrollY = view.getScrollY();
    			state.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the audio service with its START action and the cache service, registers the
	 * receivers, then refreshes the playback views, so the UI catches up with playback that went
	 * on while the activity was stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActivityHelper.updateActionBar(this.getSupportActionBar(), themeStyle);

		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// A bind that is still pending is not requested again, so repeated onStart calls do not
		// bind twice.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", 
				null, this, AudioService.class);
			bindIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			this.bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			this.bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Set up and register receivers
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			// A filter with the default category still matches, because broadcast matching ignores
			// categories the filter lists but the intent lacks.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Set up AudioList state
		this.refreshPlaybackUi();
	}
	
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * sync task, unbinds both services, unregisters all three receivers and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable && !Audio83053_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylistToFile();
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		// A pending bind counts too, because the connection was already registered with
		// bindService and has to be released.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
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

        // Cached views are dropped, so the next refresh finds them again and reloads the title
        // from the service.
        titleView = null;
        seekBar = null;

        this.hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	

    /**
     * Holds the running cache-state sync task that refreshViews starts.
     */
    private Audio83053CacheSyncTask expandTask;

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

    /**
     * A missing telephony manager counts as able to call; only PHONE_TYPE_NONE blocks ringtones.
     */
    private boolean canMakeCalls() {
    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	// Builds "listening to" text from the title, optional details and web address of an item
	private String getListeningText(AudioItem audioItem) {
		String text;
		if (audioItem != null) {
			text = audioItem.getTitle();
			if (text != null && text.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String details = text + " (";
					if (hasAlbum) {
						details = details + album;
						if (hasArtist) {
							details = details + ", " + artist;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasArtist) {
						details = details + artist;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (audioItem.shouldShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					text = audioItem.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
	}

	/**
	 * Prefers the service's now-playing text while it is prepared, skipping the "no track"
	 * placeholder. Otherwise it uses the playlist's current item, and it falls back to the app
	 * title when nothing else gives text.
	 */
	private Intent createShareIntent() {
		String contentUrl = "";
	    if(audioService != null && audioService.isPrepared()) {
	        String currentTrackTitle = audioService.getNowPlayingText();
	        if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(this.getString(R.string.no_track))) {
	        	contentUrl = this.getString(R.string.listening_to, currentTrackTitle);
	        }
	        AudioItem currentTrack = audioService.getCurrentItem(); 
	        if (currentTrack != null && currentTrack.shouldShowUri()) {
	        	if (contentUrl.length() > 0) {
	        		contentUrl += " ";
	        	}
	        	contentUrl += currentTrack.getUri();
	        }
	    } else if (playlist != null) {
	    	// An index of -1 means no current item, and the app-title fallback is used.
	    	int index = playlist.getCurrentIndex();
  			if (index != -1) {
				contentUrl = this.getListeningText(playlist.getCurrentItem());
  			}
  		}
	    if (contentUrl.length() == 0) {
	    	contentUrl = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
	    }
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, contentUrl);

		return shareIntent;
	}

    // Title indicators.
    // ------------------------------------------------------------------------------
	
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}
	}
	
	/**
	 * Finds the seek bar again on each call and enables it only while the service holds this
	 * playlist. Its maximum is the duration, and a position or duration of -1 shows as 0:00.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration()); 
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					// Set seekBar status and timer
					int currentTime = audioService.getPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Removing the updater before posting it keeps repeated refreshes from
						// stacking several updaters on the seek bar.
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio83053SeekBarListener(this));
				this.updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);  // Disable seekBar if no song playing on service
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the service starts, because the
	 * save request carries only the filename.
	 */
	final void savePlaylistToFile() {
		Intent saveIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.action.SAVE",
			null, this, Audio83053_PlaylistManager.class)
			.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83053_playlist.json");
		Audio83053_PlaylistManager.setLoadedPlaylist(playlist);
		this.startService(saveIntent);
	}	

	// True if the track at the given URI is in the local cache
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * onReceive is empty, so this receiver makes no change to the activity.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio83053 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache events need no UI update here
		}
	}

	/**
	 * Every broadcast is ignored unless the service holds this activity's playlist, so playback of
	 * another list never changes these views.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio83053 activity;
		
	    public AudioServiceReceiver(Audio83053 audioList) {
			super();
			activity = audioList;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (activity.isPlayingCurrentPlaylist()) {
				if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
					String playbackState = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
					intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold one of the constant names; a null or unknown value
					// makes valueOf throw.
					switch (PlaybackState.valueOf(playbackState)) {
						// Preparing shows the new title and the pause button, stops the blink
						// timer and zeroes the seek bar and time.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null && activity.currentTimeView != null) {
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						case Playing:
							activity.refreshPlaybackUi();
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null && activity.currentTimeView != null) {
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						// Paused shows the play button and starts the blink timer.
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
							break;
						// Stopped zeroes the position and clears the title, unless the title is
						// already the "no track" text.
						case Stopped:
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null && activity.currentTimeView != null) {
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track))))  {
								activity.setTrackTitle("");
							}
							break;
					}
					// The list is redrawn after every state change, so the rows follow the new
					// state.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the "no track" string; while stopped, any other text
					// clears the title, unless the title already shows "no track".
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track))))  {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no UI update here
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Handles the manager's replies: a loaded or expanded playlist replaces the activity's own, a
	 * missing one triggers expansion, and an expansion error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83053 activity;
		
		public PlaylistManagerReceiver(Audio83053 audio) {
			super();
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service with
				// the previous list; a service with no list also counts, and the new list is
				// handed over below.
				boolean isPlaying = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist newPlaylist = Audio83053_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					// Syncing runs before the adapter update, so the current index that the list
					// shows already reflects the service's track.
					activity.syncPlaylistToService(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIcon(activity.getPlayOrder());
					activity.updateRepeatIcon(activity.getRepeatMode());
					// The loaded list is saved again at once, so the file holds it with the
					// current modes.
					activity.savePlaylistToFile();
					if (isPlaying) {
			  			activity.audioService.setPlaylist(activity.playlist);
			  			activity.audioService.reset();
					}
					activity.refreshPlaybackUi();
					// Playback that is paused on this list starts the blink timer again, as a
					// Paused broadcast would.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlaying = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist newPlaylist = Audio83053_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncPlaylistToService(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIcon(activity.getPlayOrder());
					activity.updateRepeatIcon(activity.getRepeatMode());
					if (isPlaying) {
			  			activity.audioService.setPlaylist(activity.playlist);
			  			activity.audioService.reset();
					}
				}
				// The spinner is hidden even when no playlist was delivered.
				activity.hideRefreshProgress();
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update after saving
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83053.PlaylistManager.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
				if (error != null) {
					// Only ERROR_EXPANDING has an effect here; any other status leaves the view
					// unchanged, and an unknown name makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(error);
					switch (status) {
						case ERROR_EXPANDING: activity.hideRefreshProgress(); break;
					}
				}
			}
		}
	}

	/**
	 * Both actions arrive here with nothing to show, so registering this receiver has no visible
	 * effect.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83053 activity;
		
		public SetRingtoneReceiver(Audio83053 audio) {
			super();
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Ringtone set; nothing to show
			} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
				// Ringtone could not be set; nothing to show
			}
		}
	}
}
