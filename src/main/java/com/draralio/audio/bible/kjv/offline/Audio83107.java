/*
 * Two playlists have to agree here: the activity's own playlist field and the one the AudioService
 * holds. isSeekable is true only when they are the same playlist, and it gates seek-bar updates,
 * the prev and next buttons and the receivers' reactions. Repeat and shuffle modes live in shared
 * preferences and are pushed into both playlists whenever they change or a playlist is adopted.
 * Track info runs as a two-dialog sequence: preparing the progress dialog starts an async fetch
 * kept in syncTask, and the info dialog is filled from the title, album, artist, genre, details
 * and duration fields. The static helpers at the end let the receivers and listeners in this
 * package reach private members.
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
 * List activity for one fixed playlist, built from the Audio83107_track_* array resources.
 * Playback goes through the bound AudioService. Loading, expanding and saving the playlist go
 * through Audio83107_PlaylistManager, and results come back as broadcasts. The receivers and the
 * service binding live from onStart to onStop.
 */
public class Audio83107 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Path tag given to the PlaylistExpander both when the playlist is built directly and when it
	 * is built for expansion.
	 */
	final private static String PLAYLIST_SOURCETAG = "Audio83107/playlist_513004_530702_83107";
	/**
	 * File the playlist manager loads from and saves to; it is passed with every LOAD, EXPAND and
	 * SAVE request this class sends.
	 */
	final private static String PLAYLIST_FILENAME = "Audio83107_playlist.json";

	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog; id 0 is the about dialog.
	 */
	final private static int TRACK_INFO_DIALOG = 2;
	final private static int GETTING_TRACK_INFO_DIALOG = 3;

	
	/**
	 * Context-menu group ids: onContextItemSelected dispatches on the group and takes the list
	 * position from the item id. onCreateContextMenu in this class adds groups 1 to 4 and 6.
	 */
	final private static int RINGTONE_CONTEXT_GROUP = 1;
	final private static int NOTIFICATION_CONTEXT_GROUP = 2;
	final private static int ALARM_CONTEXT_GROUP = 3;
	final private static int SHARE_CONTEXT_GROUP = 4;
	final private static int TRACK_INFO_CONTEXT_GROUP = 6;
	final private static int DOWNLOAD_AND_PLAY_CONTEXT_GROUP = 11;
	final private static int DOWNLOAD_CONTEXT_GROUP = 12;
	final private static int CANCEL_DOWNLOAD_CONTEXT_GROUP = 13;
	final private static int PLAY_TRACK_CONTEXT_GROUP = 14;
	final private static int QUEUE_TRACK_CONTEXT_GROUP = 15;
	final private static int PAUSE_TRACK_CONTEXT_GROUP = 16;
	final private static int STOP_TRACK_CONTEXT_GROUP = 17;
	final private static int MARK_TRACK_AS_NEW_CONTEXT_GROUP = 18;
	final private static int DELETE_FROM_CACHE_CONTEXT_GROUP = 19;
	
	/**
	 * Shared by all instances and asked once per onCreate whether the action bar shows home-as-up.
	 */
	private static HomeAsUpHelper themeFactory = new HomeAsUpHelper();
	private static boolean defaultFlag = true;

	private int displayRotation = -1;
	
	/**
	 * Set while the playback service is connected. It is checked for null before use, because
	 * clicks and broadcasts can arrive before binding completes.
	 */
	AudioService service;
	private PlayerType audioSourceType = PlayerType.STREAM;
	/**
	 * The bound and requested flags together decide whether onStart binds and onStop unbinds. The
	 * requested flag stops a second bindService from being issued before the connection reports
	 * back.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	boolean blinkVisible = false;
	private ServiceConnection playbackConnection = new Audio83107PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio83107CacheServiceConnection(this);

	/**
	 * Cache service when bound; download and delete actions fall back to startService intents when
	 * it is null.
	 */
	AudioCacheService cacheService;
	boolean cacheBound;
	private boolean cacheBindRequested = false;

	/**
	 * The activity's own playlist, null until it is built or delivered by the manager; isSeekable
	 * compares it with the service's playlist.
	 */
	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is absent; it is saved
	 * across recreation and compared with no_track by the audio receiver.
	 */
	String statusText;
	PlaylistTask playlistLoadTask;
	/**
	 * True when the track arrays need expanding by the playlist manager. It decides between
	 * loading and building in onCreate, and whether onStop and onRestart talk to the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, refreshPlaylistView may start playback once both the playlist and the service
	 * exist; onCreate starts it as false.
	 */
	boolean restoreRequested;

	private ImageView albumArtView;
	
	/**
	 * Refresh action item, known only after onCreateOptionsMenu has kept it, otherwise null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Created on the main thread with the activity; onPrepareDialog posts its follow-up runnables
	 * here so they run after the current preparation returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Each flag gates both adding its context-menu entry and acting on that entry when chosen.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;

	private boolean shareMenuEnabled = true;

	/**
	 * Views looked up lazily and cached; onStop drops progressBar so onServiceBound finds it
	 * again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar progressBar;
	TextView infoView;
	private TextView totalTimeView;

	/**
	 * Each receiver is non-null exactly while registered: onStart creates and registers it, and
	 * onStop unregisters and clears it.
	 */
	private Audio83107$AudioServiceReceiver audioReceiver;
	private Audio83107$SetRingtoneReceiver ringtoneReceiver;
	private Audio83107$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Single toast created on first use by showToast and reused afterwards.
	 */
	private Toast toast = null;
	
	/**
	 * Started by onPaused while playback is paused; stopProgressTicker stops it and makes infoView
	 * visible again.
	 */
	RepeatingTimer progressTicker = new RepeatingTimer(new Audio83107VisibilityToggleRunnable(this));

	/**
	 * Posted on the seek bar one second ahead by onServiceBound while the service is playing.
	 */
	Runnable progressUpdater = new Audio83107ProgressUpdateRunnable(this);

	private boolean retainingConfig;

	/**
	 * List scroll state: taken in onSaveInstanceState, read back in onRestoreInstanceState,
	 * applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * honours it.
	 */
	private boolean showProgressOnReady;
	/**
	 * Whether the refresh menu item is kept; onCreate sets it from playlistExpandable unless saved
	 * state supplies it.
	 */
	private boolean needRefreshAction;

	/**
	 * Contents of the track-info dialog, saved and restored under TrackInfo* keys. genre uses the
	 * TrackInfoYear key and fills the year row, details uses TrackInfoShoutcast and the shoutcast
	 * row, duration uses TrackInfoDescription and the description row.
	 */
	int scrollY;
	String title;
	String album;
	String artist;
	String genre;
	String details;
	String duration;

	/**
	 * View used by the track info dialog to display media file metadata.
	 */
	private View trackInfoView;

	/**
	 * Cache-state task; refreshViews cancels and replaces it, and onStop cancels it.
	 */
	private Audio83107CacheSyncTask trackInfoTask;


	/**
	 * True if this is showing track info, false if it is closed.
	 */
	boolean infoShown;

	/**
	 * A file that is having metadata retrieved from.
	 */
	AudioItem gettingTrackInfo;
	
	/**
	 * Async task for obtaining metadata from the file or file's URI.
	 */
	Cancelable syncTask;

	/**
	 * -1 means the theme id is not resolved yet; onCreate fills it from ActivityHelper.
	 */
	int themeStyle = -1;
	
	
	/**
	 * Builds the share text for one item as "title (artist, album, shoutcast)", leaving out empty
	 * parts. Remote items get their URI appended. Example: title "Psalm 23", artist "Reader", no
	 * album, shoutcast "S" gives "Psalm 23 (Reader, S)". An empty title falls back to the URI
	 * alone, with no parentheses, and a null item gives an empty label. A non-empty label is
	 * passed through the listening_to format; an empty one gives "" so the caller falls back to
	 * the app title.
	 */
	private String buildTrackLabel(AudioItem item) {

		String trackLabel = "";
		
		if (item != null) {
			
			trackLabel = item.getTitle();
			
			if (trackLabel == null || trackLabel.length() <= 0) {

				String fallback = item.getUri();
				if (fallback != null && fallback.length() > 0) {
					trackLabel = item.getUri();
				} else {
					trackLabel = "";
				}

			} else {
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				// The third slot inside the parentheses is filled from the item's year.
				String shoutcast = item.getYear();
				

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;

				// Parentheses appear only if at least one of artist, album or year is non-empty; a
				// title with none of them stays bare.
				if (hasArtist || hasAlbum || hasShoutcast) {

					trackLabel += " (";

					if (hasArtist) {
						trackLabel += artist;

						if (hasAlbum) {
							trackLabel += ", " + album;
						}

						if (hasShoutcast) {
							trackLabel += ", " + shoutcast;
						}

					} else if (hasAlbum) {
						trackLabel += album;

						if (hasShoutcast) {
							trackLabel += ", " + shoutcast;
						}

					} else if (hasShoutcast) {
						trackLabel += shoutcast;
					}

					trackLabel += ")";

				}
				
				if (item.shouldShowUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}				

			}
		}

		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";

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
	
	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and,
	 * for the ringtone type only, a telephony device. It stops with a long toast at the first
	 * failure; otherwise it hands the item, the playlist folder and the type to
	 * SetRingtoneService. ringtoneReceiver listens for that service's RINGTONE_SET and ERROR
	 * broadcasts.
	 */
	private void setTrackAsRingtone(int trackIndex, int ringtoneType) {
		
		String state = Environment.getExternalStorageState();
		  
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {

			AudioItem item = null;
			
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);	
			}
			
			if (item != null) {
				
				if (item.getType().isLiveStream()) {
					
					Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
					
				}
				
				if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
				
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
			}
			
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Asks Audio83107_PlaylistManager to load the saved playlist file with maxAgeMillis as its age
	 * limit; onCreate passes 0 while a track-info dialog is shown or being restored.
	 * playlistManagerReceiver handles the LOADED and NOT_LOADED replies.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		Intent loadPlaylist = new Intent("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.action.LOAD", 
				null, this, Audio83107_PlaylistManager.class);
		
		String playlistFilename = PLAYLIST_FILENAME;
		
		loadPlaylist.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", playlistFilename);
		loadPlaylist.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylist);
	}

	/**
	 * On the first call this installs a PlaylistAdapter, and later calls only swap in the current
	 * playlist. It then restores the position saved by savePlaylistState, where the defaults 0 and
	 * 0 put the first row at the top. A null listView skips everything, including the restore
	 * step.
	 */
	private void refreshPlaylistView(ListView listView) {
		
		if (listView == null) {
			return;
		}
		
		if (getListAdapter() == null) {

			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83107));
					
		} else {

			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
			
		}
		
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			
			int listIndex = state.getInt("listIndex", 0);
			int listTop = state.getInt("listTop", 0);
			
			getListView().setSelectionFromTop(listIndex, listTop);
			
		}
		
		// restoreRequested is cleared only once both the playlist and the service exist, so it
		// carries over until the service connects.
		if (restoreRequested) {

			if (playlist != null && service != null) {
				
				boolean isSyncedWithPlaylist = playlist.isSamePlaylist(service.getPlaylist());
				
				// Playback restarts from track 0 when the service asks for autoplay, or when it is
				// prepared but holds a different playlist.
				if (service.shouldAutoPlay() || (service.isPrepared() && !isSyncedWithPlaylist)) {
					
					playTrack(0);
					
				}
				
				restoreRequested = false;
			}
			
		}
		
	}
	
	
	/**
	 * Any order other than SHUFFLE shows the off icon, and a missing indicator view is skipped.
	 */
	private void updateShuffleIcon(PlayOrder order) {
		
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			
			switch(order) {

			case SEQUENTIAL: 
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
						
			case SHUFFLE: 
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default: 
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's, stores it under
	 * PLAYLIST_MODE and toasts message if it is non-empty; menu choices pass null, so they change
	 * the mode silently. The service's playlist is reshuffled only when playlist is null or
	 * hasSameOrder reports a different order from the one just shuffled here.
	 */
	private void setShuffleMode(PlayOrder order, String message) {

		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}

		}

		AudioService service = this.service;
		Playlist bound = 
				service != null ? service.getPlaylist() : null;
		
		if (bound != null) {				
			bound.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {			
				if (playlist == null || !bound.hasSameOrder(playlist)) {
					bound.shuffle();
				}
			}

		}
		
		updateShuffleIcon(order);
		
		SharedPreferences preferences = 
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			
			SharedPreferences.Editor stateEdit = preferences.edit();
			
			if (stateEdit != null) {
				
				stateEdit.putString("PLAYLIST_MODE", order.name());
				stateEdit.commit();
			
				
			}
		}

		
		if (message != null && message.length() > 0) {
			showToast(message);
		}				
	}


	private void updateRepeatIcon(RepeatMode mode) {
		
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null) {
			
			switch(mode) {

			case OFF: 
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
						
			case ONE_TRACK: 
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS: 
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default: 
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			}
		}
	}

	/**
	 * Same steps as setShuffleMode for repeat: the service, the playlist, the icon, the
	 * REPEAT_MODE preference and an optional toast. No reshuffle step is involved.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		AudioService service = this.service;
		if (service != null) {
			service.setRepeatMode(mode);

		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);

		}

		updateRepeatIcon(mode);
		
		SharedPreferences preferences = 
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			
			SharedPreferences.Editor stateEdit = preferences.edit();
			
			if (stateEdit != null) {
				
				stateEdit.putString("REPEAT_MODE", mode.name());
				stateEdit.commit();
			
				
			}
		}

		
		if (message != null && message.length() > 0) {
			showToast(message);
		}				
	}

	/**
	 * Reuses one Toast, so quick mode changes replace the shown text instead of stacking new
	 * toasts; null or empty text shows nothing.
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
	
	/**
	 * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
	 * holds this playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		
		boolean playing = isPlaying && isSeekable();
			
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks trackIndex as current, pushes the playlist into the service and starts its play action
	 * with that index. If the service is not bound yet it binds with the same intent; otherwise it
	 * refreshes the seek bar at once. With no service, only the index changes. The list adapter
	 * must already be set, since it is read without a null check.
	 */
	private void playTrack(int trackIndex) {

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem selectedItem =
				(AudioItem) getListAdapter().getItem(trackIndex);

		if (selectedItem != null) {

			if (service != null) {

				service.setPlaylist(playlist);
				service.reset();
				
				// Clearing autoplay keeps a later refreshPlaylistView, with restoreRequested set,
				// from jumping back to track 0.
				service.setAutoPlay(false);

				Intent intent = new Intent(service.getPlayAction(), null, this,
						service.getClass());

				intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Clearing the cached view makes onServiceBound reload the title from the service.
				trackTitleView = null;

				if (!serviceBound) {
					
					serviceBindRequested = true;
					bindService(intent, playbackConnection, BIND_AUTO_CREATE);

				} else {
					onServiceBound();
				}

			}

		}
	}
	
	/**
	 * Hands newPlaylist to the service and resets it, with nothing done if either is null. If the
	 * service's playlist is identical to activity.playlist, only the playback state is copied. If
	 * it is the same playlist but not identical, the current index is also moved to where the
	 * service's current item sits in newPlaylist, matched by item and then by URI. Any other
	 * playlist makes it return untouched. Example: the service plays item X at index 4 and X sits
	 * at index 2 in newPlaylist, so the index becomes 2; with no match the index stays as it was.
	 */
	static void syncPlaylistWithService(Audio83107 activity, Playlist newPlaylist) {
		
		AudioService s = activity.service;
		
		if (s != null && newPlaylist != null) {
			
			Playlist bound = s.getPlaylist();
			
			if (bound != null) {

				if (!bound.isIdentical(activity.playlist)) {
				
					if (bound.isSamePlaylist(newPlaylist)) {
						
						int position = bound.getCurrentIndex();
						
						// The service's own index is kept only if newPlaylist holds the item the
						// service is playing at that index.
						if (position == -1 || !newPlaylist.isValidIndex(position)
								|| !AudioItem.isSameItem(newPlaylist.getItem(position), s.getCurrentItem())) {
							
							AudioItem other = s.getCurrentItem();
		
							if (other != null) {
								
								position = newPlaylist.indexOf(other);
								
								if (position == -1) {
									position = newPlaylist.indexOfUri(other.getUri());
								}
								
							} else {
								position = -1;
							}
		
						}
		
						if (newPlaylist.isValidIndex(position)) {
							newPlaylist.setCurrentIndex(position);
						}
						
					} else {
						return;
					}
					
				}
				
				// Copy the service's state to the new playlist
				newPlaylist.setState(s.getState());
				
			}	
			
			s.setPlaylist(newPlaylist);
			s.reset();
		}
	}
	
	private void setTotalTimeText(String time) {

		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int type) {
		
		String result = null;
		
		switch(type) {
		
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}
	
	/**
	 * Caches the current-time view in infoView, which stopProgressTicker also needs to be non-null
	 * before it acts.
	 */
	private void setCurrentTimeText(String time) {

		if (infoView == null) {
			infoView = (TextView) findViewById(R.id.time_current);
		}

		if (infoView != null) {
			infoView.setText(time);
		}
	}
	
	/**
	 * Null means onServiceBound should reload the title from the service; playTrack and onStop
	 * clear it.
	 */
	private TextView trackTitleView;
	
	
	/**
	 * statusText is recorded even when no title view exists, so the text still reaches
	 * onSaveInstanceState.
	 */
	final void setTrackTitle(String text) {

		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track
	 * resources and to save it afterwards.
	 */
	final void expandPlaylist() {
		

		Intent expand = new Intent("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio83107_PlaylistManager.class);
	
		RepeatMode repeat = getRepeatMode();
		PlayOrder sequence = getShuffleMode();
		
		// A playlist shell with path, source, order, repeat mode and owner but no tracks; the four
		// track arrays travel as intent extras instead.
		Playlist adhocPlaylist = 
				new PlaylistExpander(this)
					.setPath(PLAYLIST_SOURCETAG)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(sequence)
					.setRepeatMode(repeat)
					.setOwner(getClass().getName())
					.build();
	
		if (adhocPlaylist != null) {
		
			// Set before startService so the manager finds it when handling EXPAND; the receiver
			// later reads the result back from the same static slot.
			Audio83107_PlaylistManager.setCurrentPlaylist(adhocPlaylist);
			
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio83107_track_files);
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio83107_track_titles);
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio83107_track_descriptions);
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio83107_track_types);
		
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			
			showRefreshProgress();

		} else {
			// If building fails, the list is redrawn from whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshPlaylistView(getListView());
		}
	}
	
	/**
	 * Reads REPEAT_MODE from shared preferences with OFF as the default. The playlist, service and
	 * OFF fallbacks run only when getSharedPreferences returns null, and a stored name that is not
	 * a RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode = null;
		
		SharedPreferences preferences = 
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (service != null) {
				repeatMode = service.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}

		}

		return repeatMode;
	}
	
	/**
	 * Same lookup for PLAYLIST_MODE with SEQUENTIAL as the default, falling back to the playlist,
	 * the service and then SEQUENTIAL only when the preferences are null.
	 */
	final PlayOrder getShuffleMode() {

		PlayOrder playOrder = null;
		
		SharedPreferences preferences = 
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name()));
		}
		
		if (playOrder == null) {
			
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (service != null) {
				playOrder = service.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}

		}

		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset (0 when the list has no children) for
	 * refreshPlaylistView, plus the playlist's state name and current index. Example: row 7
	 * scrolled 30 px above the top stores listIndex 7 and listTop -30.
	 */
	private void savePlaylistState() {
		
		int listIndex = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int listTop = first == null ? 0 : first.getTop();
		
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEdit = state.edit();
			if (stateEdit != null) {
				
				stateEdit.putInt("listIndex", listIndex);
				stateEdit.putInt("listTop", listTop);

				if (playlist != null) {
					stateEdit.putString("playerState", playlist.getState().name());
					stateEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				stateEdit.commit();
			}
		}
	}
	
	/**
	 * Added to list positions to get playlist indices, and subtracted when going the other way in
	 * goto_current_track.
	 */
	private int listOffset;
	
	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new Audio83107CacheSyncTask();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * True only when a service and a playlist both exist and isSamePlaylist matches them;
	 * receivers and controls use it to ignore or redirect actions aimed at another playlist.
	 */
	final boolean isSeekable() {
		return (service != null && playlist != null) 
				&& playlist.isSamePlaylist(service.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony present, and only PHONE_TYPE_NONE gives
	 * false. A false result hides the ringtone menu entry and blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		
	    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

	    if (tm == null) {
	       return true;
	    }

	    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    	return false;
	    }

	    return true;
	}
	
	/**
	 * Play pushes the playlist into the service and starts from the playlist's current index, or 0
	 * without a playlist. Prev and next go to the service only when it holds this playlist;
	 * otherwise they move the local playlist's index and redraw the list, so the next play starts
	 * there. The shuffle box toggles the two orders, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF, each time with a toast.
	 */
	@Override
	public void onClick(View view) {

		if (view != null) {

			int id = view.getId();

			if (id == R.id.play) {

				if (service != null) {

					service.setPlaylist(playlist);
					service.reset();

					Intent intent = new Intent(service.getPlayAction(), null, this,
							service.getClass());

					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(intent);
				}

			} else if (id == R.id.pause) {

				if (service != null) {
					startService(new Intent(service.getPauseAction(), null, this,
							service.getClass()));
				}

			} else if (id == R.id.stop) {

				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this,
							service.getClass()));
				}

			} else if (id == R.id.prev) {

				if (isSeekable()) {
					startService(new Intent(service.getPreviousAction(), null, this,
							service.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {

				if (isSeekable()) {
					startService(new Intent(service.getNextAction(), null, this,
							service.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.indicator_shuffle_box) {

				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

			} else if (id == R.id.indicator_repeat_box) {

				switch (getRepeatMode()) {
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
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					
					try {
						
						// If parsing throws IllegalArgumentException, the title keeps the color
						// from its layout.
						trackTitle.setTextColor(
								ColorParser.parseColor("#bebebe"));

					} catch(IllegalArgumentException e) {}
					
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

		
		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, 
					themeFactory.shouldUseHomeAsUp(this, "classic"));

			ActivityHelper.applyTheme(this, actionBar, themeStyle);
		}
		

		final ListView listView = getListView();

		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean loadingSavedInstance = false;
		
		if (savedInstanceState != null) {
			
			// A track-info dialog that was open or still loading when the activity was destroyed
			// sets loadingSavedInstance.
			infoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			
			loadingSavedInstance = gettingTrackInfo != null ? true : infoShown;
			
			title = savedInstanceState.getString("TrackInfoTitle");
			album = savedInstanceState.getString("TrackInfoAlbum");
			artist = savedInstanceState.getString("TrackInfoArtist");
			genre = savedInstanceState.getString("TrackInfoYear");
			details = savedInstanceState.getString("TrackInfoShoutcast");
			duration = savedInstanceState.getString("TrackInfoDescription");
			
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}


		
		// No restore playback is pending at creation.
		restoreRequested = false;

		
		// Unless the manager is already loading or expanding, an expandable playlist is loaded
		// from the saved file and any other playlist is built directly. While the manager is busy,
		// only the flags are set, and the manager's broadcast delivers the playlist later.
		if (!Audio83107_PlaylistManager.isLoadingOrExpanding(this)) {
			

			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio83107_track_types,
					R.array.Audio83107_track_files);
			
			if (playlistExpandable) {

				needRefreshAction = true;
				
				// Expire the saved playlist after one day
				long expiry = infoShown || loadingSavedInstance
						? 0L : 1000L * 60L * 60L * 24L;
				// expiry is 1000 × 60 × 60 × 24 = 86,400,000 ms normally, and 0 while a track-info
				// dialog is shown or being restored.
				loadPlaylist(expiry);

			} else {

				// Built in one step from the four track arrays with the stored order and repeat
				// mode, and shown at once without the manager.
				playlist = 
					new PlaylistExpander(this)
						.setPath(PLAYLIST_SOURCETAG)
						.setTracks(this, 
							R.array.Audio83107_track_files,
							R.array.Audio83107_track_titles,
							R.array.Audio83107_track_descriptions,
							R.array.Audio83107_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				refreshPlaylistView(listView);

			}
			
		} else {

			// Without saved state, expandability is worked out now so the refresh action is
			// offered; with saved state the restored values stay.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio83107_track_types,
						R.array.Audio83107_track_files);

				needRefreshAction = playlistExpandable;
			}

			// An expansion is in progress
			if (Audio83107_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		

		
		// Set audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.applyTo(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}
	
	
	
	/**
	 * Item ids carry the raw list position, and onContextItemSelected adds listOffset back. The
	 * header is the track's title, or a generic title when the index is valid but holds no item,
	 * and the track-info entry needs an item. An invalid index or a null playlist adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + listOffset;
		
		if (playlist != null) {
			
			if (playlist.isValidIndex(index)) {
				
				AudioItem item = playlist.getItem(index);
				
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(TRACK_INFO_CONTEXT_GROUP, info.position, 0, 
							R.string.audio_context_menu_track_info); 
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				
				if (ringtoneAllowed && hasTelephony()) {
					menu.add(RINGTONE_CONTEXT_GROUP, info.position, 0, 
							R.string.audio_context_menu_ringtone); 
				}
				
				if (notificationAllowed) {
					menu.add(NOTIFICATION_CONTEXT_GROUP, info.position, 0, 
							R.string.audio_context_menu_notification_sound); 
				}
				
				if (alarmAllowed) {
					menu.add(ALARM_CONTEXT_GROUP, info.position, 0, 
							R.string.audio_context_menu_alarm_sound); 
				}
				
				if (shareAllowed) {
					menu.add(SHARE_CONTEXT_GROUP, info.position, 0, 
							R.string.audio_context_menu_share); 
				}
				
				
			}
			
		}
	}
	
	/**
	 * Each dialog is built here once and filled by onPrepareDialog each time it is shown. The OK
	 * button and a cancel both clear infoShown, and cancelling the progress dialog goes to
	 * Audio83107TaskCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch (id) {
	    
			case 0: 

				dialog = AboutDialogFactory.createAboutDialog(this);
				
				break;
			
			case TRACK_INFO_DIALOG:
				
				  LayoutInflater inflater = LayoutInflater.from(this);

				  trackInfoView = inflater.inflate(
						  R.layout.audio_track_info, null);
				  
				
				  dialog = new AlertDialog.Builder(this)
								  .setTitle(R.string.track_info_dialog_title)
								  .setView(trackInfoView)
								  .setPositiveButton(android.R.string.ok, new Audio83107ClearFlagOnClick(this))
								  .setOnCancelListener(new Audio83107ClearFlagOnCancel(this))
								  .create();
				  
				break;
				
			case GETTING_TRACK_INFO_DIALOG:
				

			    ProgressDialog progressDialog = new ProgressDialog(this);
			    
			    progressDialog.setMessage(getString(R.string.getting_track_info));
			    progressDialog.setIndeterminate(true);
			    progressDialog.setOnCancelListener(new Audio83107TaskCancelListener(this));
			    
			    dialog = progressDialog;

				
				break;
				
			default:
				
				dialog = super.onCreateDialog(id);
				
				break;
				
		}

		return dialog;
		
	}

	/**
	 * The share provider gets an intent built now, so it describes the track current when the menu
	 * is created. The refresh item is kept only if needRefreshAction is set, and a spinner
	 * requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {

				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (showProgressOnReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task with interruption and forgets the item being fetched, then
	 * stops the progress ticker and drops the album-art drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = this.service;

		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		gettingTrackInfo = null;

		if (progressTicker != null) {
			progressTicker.stop();
		}

		service = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
		
		
	}

	/**
	 * A tapped row plays its track; an index that is negative after adding listOffset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		
		int item = listOffset + position;
		
		if (item >= 0) {
			playTrack(item);
		}
		
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * List position and playback index are saved each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		
		LifecycleHelper.onPause(this);
		super.onPause();
		
		savePlaylistState();

		retainingConfig = false;
	}

	/**
	 * For the info dialog, and only while infoShown is set, an empty title shows
	 * track_has_no_title. Each of the five optional rows shows heading, separator and text when
	 * its field is non-empty and hides all three otherwise. For the progress dialog, preparing it
	 * starts the fetch and stores the task in syncTask for cancelling. A live stream uses
	 * RemoteInfoTask on the URI, an asset uses AssetInfoTask on a file descriptor under the
	 * playlist folder, and anything else uses MetadataExtractTask on the URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {

			if (infoShown && trackInfoView != null) {
				
				TextView titleText = 
						(TextView) trackInfoView.findViewById(
								R.id.title_text);
				
				if (titleText != null) {
					
					if (title != null && 
							title.length() > 0) {
						
						titleText.setText(
								title);
						
					} else {	
						
						titleText.setText(
								getString(R.string.track_has_no_title));
						
					}
						
				}
				
				
				View headerView = trackInfoView.findViewById(
						R.id.artist_heading);
				View separatorView = trackInfoView.findViewById(
						R.id.artist_line);
				
				TextView infoView = (TextView) trackInfoView.findViewById(
						R.id.artist_text);
				
				if (artist != null && artist.length() > 0) {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					
					if (infoView != null) {
						infoView.setText(artist);
						infoView.setVisibility(View.VISIBLE);
					}

				} else {
					
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}

				}
				
				headerView = trackInfoView.findViewById(
						R.id.album_heading);
				separatorView = trackInfoView.findViewById(
						R.id.album_line);
				
				infoView = (TextView) trackInfoView.findViewById(
						R.id.album_text);
				
				if (album != null && album.length() > 0) {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					
					if (infoView != null) {
						infoView.setText(album);
						infoView.setVisibility(View.VISIBLE);
					}

				} else {
					
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}

				}

				headerView = trackInfoView.findViewById(
						R.id.year_heading);
				separatorView = trackInfoView.findViewById(
						R.id.year_line);
				
				infoView = (TextView) trackInfoView.findViewById(
						R.id.year_text);
				
				if (genre != null && genre.length() > 0) {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					
					if (infoView != null) {
						infoView.setText(genre);
						infoView.setVisibility(View.VISIBLE);
					}

				} else {
					
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}

				}
				
				
				headerView = trackInfoView.findViewById(
						R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(
						R.id.shoutcast_line);
				
				infoView = (TextView) trackInfoView.findViewById(
						R.id.shoutcast_text);
				
				if (details != null && details.length() > 0) {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					
					if (infoView != null) {
						infoView.setText(details);
						infoView.setVisibility(View.VISIBLE);
					}

				} else {
					
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}

				}
				
				
				headerView = trackInfoView.findViewById(
						R.id.description_heading);
				separatorView = trackInfoView.findViewById(
						R.id.description_line);
				
				infoView = (TextView) trackInfoView.findViewById(
						R.id.description_text);
				
				if (duration != null && duration.length() > 0) {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					
					if (infoView != null) {
						infoView.setText(duration);
						infoView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(
									R.id.scrollview);

						if (scrollView != null) {
							// Posted so the saved scrollY is applied after the dialog has laid out
							// its content.
							scrollView.post(new Audio83107ScrollToPositionRunnable(this, scrollView));
						}
					}

				} else {
					
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}

				}
			}
			
				
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			
			AudioItem audioItem = gettingTrackInfo;
			
			if (audioItem != null) {
				
				if (audioItem.getType().isLiveStream()) {
					
					gettingTrackInfo = audioItem;

					Audio83107StreamInfoCallback streamCallback = new Audio83107StreamInfoCallback(this, audioItem);
					RemoteInfoTask fragment = new RemoteInfoTask(streamCallback);
					syncTask = fragment;
					fragment.execute(audioItem.getUri());
					
				} else {
					
					gettingTrackInfo = audioItem;

					Audio83107PlaylistLoadCallback callback = new Audio83107PlaylistLoadCallback(this, audioItem);

					if (audioItem.isAsset()) {
						
						AssetInfoTask fragment = new AssetInfoTask(callback);
						syncTask = fragment;
						
						try {
							String uriPath = audioItem.getUri();
							String musicFolder = playlist != null ? playlist.getFolder() : null;
							
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
							// or empty folder uses the URI alone.
							String assetPath = 
									musicFolder != null && !"".equals(musicFolder)
									? musicFolder + "/" + uriPath 
									: uriPath;

							fragment.execute(getAssets().openFd(assetPath));

						} catch (IOException e) {
							
							// If the asset cannot be opened, the task and item are dropped and
							// Audio83107TrackInfoApplier is posted with just the item.
							e.printStackTrace();
							
							syncTask = null;
							gettingTrackInfo = null;

					    	if (handler != null) {
					    		handler.post(new Audio83107TrackInfoApplier(this, audioItem));
					    	}

						}
						
					} else {
						
						MetadataExtractTask fragment = new MetadataExtractTask(callback);
						syncTask = fragment;
						fragment.execute(audioItem.getUri());

					}
				}

			} else if (handler != null) {
				// With no item to fetch, an error toast is posted instead of starting a task.
				handler.post(new Audio83107TrackInfoErrorToast(this));
			}
			
		}
		
	}

	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				
				int id = getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off  
						: R.id.shuffle_mode_on;

				MenuItem selectedItem = subMenu.findItem(id);

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {

				int id = 0;
				
				switch(getRepeatMode()) {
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

				MenuItem selectedItem = subMenu.findItem(id);

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}


		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, this re-syncs with the manager's last status: EXPANDED runs
	 * expansion again and SAVED reloads the file with a one-day limit. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();

		if (playlistExpandable) {

			LifecycleHelper.onRestart();
			
			PlaylistStatus status = 
					Audio83107_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				
				expandPlaylist();
				
			} else if (status == PlaylistStatus.SAVED) {
				
				// Expire the saved playlist after one day
				long expiry = 1000L * 60L * 60L * 24L;
				loadPlaylist(expiry);
				
			}
			
		}
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		
		super.onRestoreInstanceState(state);

		listState = state.getParcelable("listState");
		
	}

	/**
	 * Restores the list position saved before recreation only once, then forgets it.
	 */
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
	 * Saves the list state, the item being fetched so the progress dialog can start its task again
	 * after recreation, the dialog flag, the info fields, the refresh flags and the title text.
	 * onCreate reads back the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}

		outState.putBoolean("ShowingTrackInfo", infoShown);
		
		if (infoShown && trackInfoView != null) {
			
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Scroll is read from the live dialog only while it is open; otherwise no scroll
				// key is written and onCreate falls back to 0.
				scrollY = scrollView.getScrollY();
				
				outState.putInt("TrackInfoScrollY", scrollY);
			}

		}

		
		outState.putString("TrackInfoTitle", title);
		outState.putString("TrackInfoAlbum", album);
		outState.putString("TrackInfoArtist", artist);
		outState.putString("TrackInfoYear", genre);
		outState.putString("TrackInfoShoutcast", details);
		outState.putString("TrackInfoDescription", duration);
		



		outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback and cache services only if each is neither bound nor already requested,
	 * and registers each of the three receivers once. It then calls onServiceBound so the seek bar
	 * reflects any service already connected.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		LifecycleHelper.onStart(this);
		
		ActivityHelper.updateActionBar(
				getSupportActionBar(), themeStyle);

		audioSourceType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBindRequested) {
			
			serviceBindRequested = true;
			
			Intent intent = new Intent(
					"com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
			
		if (audioReceiver == null) {

			IntentFilter iFilter;
			
			iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			
			
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio83107$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, iFilter);
			}
			
		}
		
		
		if (ringtoneReceiver == null) {

			IntentFilter iFilter;
			
			iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			
			
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio83107$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilter);
			}
			
		}
		
		if (playlistManagerReceiver == null) {

			IntentFilter iFilter;
			
			iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio83107$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
			
		}


		
		onServiceBound();
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, cancels the cache-sync
	 * task, unbinds anything bound or requested, and unregisters the receivers. Cached views are
	 * dropped so onServiceBound and setTrackTitle look them up again.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		
		if (playlistExpandable && !Audio83107_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		
		// Unbinding when only a request was made matches the bindService call already issued.
		if (serviceBound || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}


		
		if (audioReceiver != null) {

			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		progressBar = null;
		
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
		
	}

	/**
	 * With a prepared service, the text is listening_to with the now-playing text, skipped if it
	 * is empty or no_track, followed by the current item's URI when shouldShowUri holds. Without
	 * one, the local playlist's current item goes through buildTrackLabel. An empty result on
	 * either path falls back to listening_to with the app title.
	 */
	private Intent createShareIntent() {
		
		String listening = "";
		
		String musicTitle = null;
		
		AudioService service = this.service;

		
		if (service != null && service.isPrepared()) {
			
			musicTitle = service.getNowPlayingText();
			if (musicTitle != null && musicTitle.length() > 0 && 
					!musicTitle.equals(getString(R.string.no_track))) {

				listening = getString(R.string.listening_to, musicTitle);

			}
			
			AudioItem item = service.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (listening.length() > 0) {
					listening += " ";
				}
				listening += item.getUri();
			}
			

			
		} else {
			
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				listening =
						buildTrackLabel(playlist.getCurrentItem());
			}
		}
		
		if (listening.length() == 0) {
			listening = getString(R.string.listening_to, ActivityHelper.getAppTitle(
					this, themeStyle));
		}

		
		Intent share = new Intent(Intent.ACTION_SEND);   
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, listening);
		
		return share;
	}

	/**
	 * Refresh saves the list position before expansion rebuilds the list. Items not handled here
	 * go on to ActivityHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		
		
		switch (item.getItemId()) {
			
			case R.id.stop: 
				
				handled = true;
				
				if (service != null) {

					Intent intent = new Intent(service.getStopAction(), 
							null, this, service.getClass());
					startService(intent);

				}
				
				break;

			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:

				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}

				break;
				
			case R.id.repeat_mode_single:

				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}

				break;
				
			case R.id.repeat_mode_all:

				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				
				break;
				

				
			case R.id.goto_current_track:
				
				int currentIndex = -1;
				if (isSeekable()) {
					currentIndex = service.getPlaylist().getCurrentIndex();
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
				
		}

		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}


	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		// If the refresh action was pending, don't
		// do it when the action is ready
		showProgressOnReady = false;
	}

	/**
	 * If the menu item is not known yet, the request waits in showProgressOnReady until
	 * onCreateOptionsMenu shows it.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			
			showProgressOnReady = false;			
		} else {
			showProgressOnReady = true;
		}
		
	}
	
	/**
	 * Re-reads the seek bar each time. When the service holds this playlist, it enables the bar
	 * and copies duration, position and total time, showing 0:00 where the service reports -1.
	 * While the service is playing, progressUpdater is removed and posted again one second ahead,
	 * so only one post is queued. A fresh seek listener replaces the old one on every call, and
	 * without a matching service the bar is disabled.
	 */
	final void onServiceBound() {

		progressBar = (SeekBar) findViewById(R.id.seekbar);

		if (progressBar != null) {

			AudioService service = this.service;

			if (service != null && isSeekable()) {
				
				progressBar.setEnabled(true);
				
				if (service.isPrepared()) {
					
					int duration = service.getDuration();

					progressBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}

					int currentPosition = service.getPosition();

					if (currentPosition != -1) {
						progressBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					duration = service.getDuration();

					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (service.isPlaying()) {
						progressBar.removeCallbacks(progressUpdater);
						progressBar.postDelayed(progressUpdater, 1000);
					}

				} else {
					progressBar.setProgress(0);
				}
				
				progressBar.setOnSeekBarChangeListener(new Audio83107ProgressSeekListener(this));

				
				
				updatePlayPauseButtons(service.isPlaying());

			} else {
				progressBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes playlist through the manager's static slot before asking it to save to
	 * PLAYLIST_FILENAME, so the save sees the current list.
	 */
	final void savePlaylist() {
		
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83107.PlaylistManager.action.SAVE", null, 
				this, Audio83107_PlaylistManager.class);

		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Audio83107_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	
	
	@Override
	protected void onUserLeaveHint() {
		
		AudioService service = this.service;
		
	}



	/**
	 * The item id is the list position, and listOffset is added to get the playlist index.
	 * Ringtone, notification and alarm go through setTrackAsRingtone, share builds a text intent
	 * from buildTrackLabel, and track info stores the item and opens the progress dialog, whose
	 * preparation starts the fetch. Unknown groups go to super, and every other group counts as
	 * handled even when its checks stop it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean handled = false;
		
		int offset  = item.getItemId();
		
		if (offset != -1) {
			
			offset = listOffset + offset;
			
			switch(item.getGroupId()) {
			
				case RINGTONE_CONTEXT_GROUP: 
					if (ringtoneAllowed) {
						setTrackAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
					}
					
					break;
					
				case NOTIFICATION_CONTEXT_GROUP: 

					if (notificationAllowed) {
						setTrackAsRingtone(offset,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					
					break;

				case ALARM_CONTEXT_GROUP: 

					if (alarmAllowed) {
						setTrackAsRingtone(offset,
								RingtoneManager.TYPE_ALARM);
					}
					
					break;

				case SHARE_CONTEXT_GROUP:

					if (shareAllowed) {
						
						Intent intent = null;
						
						AudioItem item1 = null;
						
						if (playlist != null) {
							
							item1 = playlist.getItem(offset);
							
							if (item1 != null) {
								
								String trackLabel =
										buildTrackLabel(item1);

								if (trackLabel.length() == 0) {
									trackLabel = getString(R.string.listening_to, ActivityHelper.getAppTitle(
											this, themeStyle));
								}
								
							
								intent =
										new Intent(Intent.ACTION_SEND); 
								
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackLabel);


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
					break;


				case TRACK_INFO_CONTEXT_GROUP:
					
					if (playlist != null) {
	
						AudioItem trackItem = playlist.getItem(offset);
						
						if (trackItem != null) {
						
							trackItem.getType().isLiveStream();

							gettingTrackInfo = trackItem;
							
							showDialog(GETTING_TRACK_INFO_DIALOG);
					
						}
						
					}
	
					break;
		

				case DOWNLOAD_AND_PLAY_CONTEXT_GROUP:
					
					if (playlist != null) {
						
						AudioItem cacheItem = playlist.getItem(offset);
						// Only downloadable, non-live items are fetched. The bound cache service
						// is called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY
						// true here and false in the plain download group.
						if (cacheItem != null 
								&& cacheItem.isDownloadable()
								&& !cacheItem.getType().isLiveStream()) {
							
							if (cacheService != null) {
								
								cacheService.download(cacheItem.getUri(), false, true);
								
							} else {

								Intent download = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), 
										AudioCacheService.class);

								download.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", 
										cacheItem.getUri());
								download.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
								startService(download);
							}

						}
						
					}
					
					break;

				case DOWNLOAD_CONTEXT_GROUP:
					
					if (playlist != null) {

						AudioItem cacheItem = playlist.getItem(offset);
						if (cacheItem != null 
								&& cacheItem.isDownloadable()
								&& !cacheItem.getType().isLiveStream()) {
							
							if (cacheService != null) {
								
								cacheService.download(cacheItem.getUri(), false, false);
								
							} else {

								Intent download = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), 
										AudioCacheService.class);

								download.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", 
										cacheItem.getUri());
								download.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
								startService(download);
							}
	
						}
						
					}
					
					break;
	
				
				case CANCEL_DOWNLOAD_CONTEXT_GROUP:
					

					// Cancelling goes only through the bound cache service; without one nothing
					// happens.
					if (playlist != null && cacheService != null) {

						AudioItem cacheItem = playlist.getItem(offset);
						if (cacheItem != null) {
							cacheService.cancelDownload(cacheItem.getUri());
						}
						
					}

					break;
					
				case PLAY_TRACK_CONTEXT_GROUP:

					playTrack(offset);
					
					break;
					
					
					
				case QUEUE_TRACK_CONTEXT_GROUP:
					
					playTrack(offset);
					
					break;
					
				case PAUSE_TRACK_CONTEXT_GROUP:

					int index = offset;
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track.
					boolean isPlaying = playlist != null && service != null
							&& playlist.isSamePlaylist(service.getPlaylist())
									&& playlist.isCurrentIndex(index);

					if (isPlaying) {
						
						service.reset();
						service.setAutoPlay(false);
						
						Intent intent = 
								new Intent(service.getPauseAction(), null, this,
								service.getClass());
						
						startService(intent);
					}
					
					break;
					
				case STOP_TRACK_CONTEXT_GROUP:

					index = offset;
					isPlaying = playlist != null && service != null
							&& playlist.isSamePlaylist(service.getPlaylist())
							&& playlist.isCurrentIndex(index);
					
					if (isPlaying) {
						service.reset();
						service.setAutoPlay(false);

						Intent intent = new Intent(service.getStopAction(), null,
								this, service.getClass());
						startService(intent);

					}

					break;
					
				case MARK_TRACK_AS_NEW_CONTEXT_GROUP:
					
					// If the row is playing, the service rewinds it to 0, and in any case the
					// cache progress for its URI is set to 0 when the cache service is bound. The
					// list is redrawn only if one of these happened.
					if (service != null && playlist != null) {

						boolean changed;

						if (playlist.isSamePlaylist(service.getPlaylist()) 
								&& playlist.isCurrentIndex(offset)) {

							service.reset();
							service.setAutoPlay(false);

							service.seekTo(0);
								
							if (cacheService != null) {
								cacheService.setProgress(
										playlist.getItemUri(offset), 0);
							}

							changed = true;

						} else if (cacheService != null) {
							
							cacheService.setProgress(
									playlist.getItemUri(offset), 0);

							changed = true;
							
						} else {
							changed = false;
						}

						if (changed) {
							
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					
					break;
					
				case DELETE_FROM_CACHE_CONTEXT_GROUP:
					if (playlist != null) {
						
						AudioItem cacheItem1 = playlist.getItem(offset);
						
						if (cacheItem1 != null) {							

							if (cacheService != null) {
								cacheService.deleteItem(cacheItem1.getUri());
							} else {
								
								Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", cacheItem1.getUri());
								startService(intent);
							}

						}

					}
					
					break;

				default:
					return super.onContextItemSelected(item);
			}
			
			handled = true;
		}
		
		return handled ? handled : super.onContextItemSelected(item);
	}

	// Static helpers used by the receivers and listeners in this package

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void showPlaylist(Audio83107 activity, ListView listView) {
		activity.refreshPlaylistView(listView);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache reports for it.
	 */
	static boolean isPinned(Audio83107 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	static void updateNowPlaying(Audio83107 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Clears gettingTrackInfo; the return value is always null.
	 */
	static AudioItem refreshDisplay(Audio83107 activity) {
		activity.gettingTrackInfo = null;
		return null;
	}

	/**
	 * Resets the info dialog's scroll to the top; always returns 0.
	 */
	static int showInfoFields(Audio83107 activity) {
		activity.scrollY = 0;
		return 0;
	}

	/**
	 * Forgets syncTask without cancelling it; always returns null.
	 */
	static Cancelable dismissInfo(Audio83107 activity) {
		activity.syncTask = null;
		return null;
	}

	static void setTimeText(Audio83107 activity, String time) {
		activity.setCurrentTimeText(time);
	}

	/**
	 * Does nothing unless both the ticker and the time view exist; after stopping the ticker, the
	 * time view is made visible.
	 */
	static void stopProgressTicker(Audio83107 activity) {
		if (activity.progressTicker != null && activity.infoView != null) {
			activity.progressTicker.stop();
			activity.infoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up if it is not cached, then zeroes it and sets the time label to 0:00
	 * even when no bar is found.
	 */
	static void resetSeekBar(Audio83107 activity) {
		if (activity.progressBar == null) {
			activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}

		if (activity.progressBar != null) {
			activity.progressBar.setProgress(0);
		}

		activity.setCurrentTimeText("0:00");
	}

	static void onPaused(Audio83107 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	static void updateControls(Audio83107 activity) {
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio83107 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears restoreRequested; always returns false.
	 */
	static boolean clearPlaylistSyncPending(Audio83107 activity) {
		activity.restoreRequested = false;
		return false;
	}

	/**
	 * Clears playlistLoadTask; always returns null.
	 */
	static PlaylistTask clearPlaylistLoadTask(Audio83107 activity) {
		activity.playlistLoadTask = null;
		return null;
	}
}
