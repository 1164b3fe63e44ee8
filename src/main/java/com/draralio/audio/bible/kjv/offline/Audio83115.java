/*
 * Runs the playlist screen. It lists the tracks, binds to the audio playback service and the audio
 * cache service, and sends them play, pause, stop, seek, download and delete requests as Intents
 * or direct calls. The playlist is built straight from string-array resources, or, when it is
 * expandable, from a playlist manager service that loads a saved JSON file or expands the list
 * again and reports back by broadcast. Three receivers registered in onStart and dropped in onStop
 * feed those broadcasts back into this activity's package-visible fields. Repeat mode and play
 * order are kept in shared preferences and put on both the activity's and the service's playlist.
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
 * Playlist view with the audio player controls for the Audio83115 tracks.
 * The user can pick a track from the list, control playback, change the
 * shuffle and repeat modes and refresh an expandable playlist.
 */
public class Audio83115 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean defaultFlag = true;
		
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance.
	 */
	private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();

	/**
	 * Each receiver is non-null only from onStart to onStop. The null checks in onStart keep a
	 * receiver from being registered twice.
	 */
	private Audio83115$AudioServiceReceiver audioServiceReceiver;

	private Audio83115$SetRingtoneReceiver setRingtoneReceiver;
	
	private Audio83115$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * This is -1 until onCreate reads the theme id. It is also passed to the app-title lookups
	 * used for share text.
	 */
	int themeStyle = -1;

	/**
	 * Read again from the podcast preferences on every onStart.
	 */
	private PlayerType mediaSource = PlayerType.STREAM;
	
	/**
	 * showToast reuses this one instance, so a new message replaces the text of the toast on
	 * screen.
	 */
	private Toast toast = null;

	// The currently displayed list of tracks
	Playlist playlist;
	
	/**
	 * Checked and cleared by bindListView. When it is set, a playlist and a service exist, and the
	 * service is playing, or is paused on another list, playback restarts at track 0.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * serviceBindRequested keeps onStart and playTrack from binding a second time. onStop unbinds
	 * when either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBindRequested = false;
	
	/**
	 * Null until the playback connection supplies it, and null again after onDestroy; callers
	 * check it for null first.
	 */
	AudioService audioService;

	/**
	 * Null while the cache service is unbound. Download and delete actions then start the service
	 * with an Intent instead.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Together with cacheBindRequested, this decides whether onStart binds the cache service and
	 * whether onStop unbinds it.
	 */
	boolean refreshRequested;
	private boolean cacheBindRequested = false;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
	 * there after the current call returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * This is -1 until onCreate records the display rotation.
	 */
	private int displayRotationValue = -1;
	
	private ServiceConnection serviceConnection = new Audio83115PlaybackServiceConnection(this);

	private ServiceConnection audioConnection = new Audio83115CacheServiceConnection(this);

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Added to each list position to get the playlist index in clicks, context menus and
	 * goto_current_track.
	 */
	private int listOffset;

	/**
	 * Passes the list state from onRestoreInstanceState to onResume, which applies it and clears
	 * it.
	 */
	private Parcelable listState;
	
	boolean trackChanging;

	// Display widgets
	private MenuItem refreshItem;

	private TextView totalTimeView;

	/**
	 * Saved in onSaveInstanceState and read back in onCreate. onPrepareDialog fills dialog 2 only
	 * while this is set.
	 */
	boolean showingTrackInfo;

	/**
	 * The trackInfo strings hold the metadata that dialog 2 shows, and they survive
	 * reconfiguration through the saved bundle. A null or empty value hides its row.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;
	
	int trackInfoScrollY;
	
	/**
	 * When set, the manager loads or expands the list, onStop saves it and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	
	// State saved when device is reconfigured
	String statusText;

	/**
	 * When false, onCreateOptionsMenu removes the refresh item and refreshItem stays null.
	 */
	private boolean needRefreshAction;

	boolean autoPlayEnabled = false;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Each feature flag decides whether onCreateContextMenu adds its entry, and
	 * onContextItemSelected checks it again before acting. The ringtone entry also needs
	 * telephony.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationSoundEnabled = true;

	private boolean alarmSoundEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	// Used to display metadata for playlist items
	AudioItem pendingTrackItem;

	/**
	 * The metadata task currently running for dialog 3; onDestroy cancels it and clears the field.
	 */
	Cancelable trackInfoTask;
	
	/**
	 * Cleared in onStop. updateSeekBar looks it up again and attaches a new change listener.
	 */
	SeekBar seekBar;

	private ImageView backgroundImage;
	
	TextView currentTimeView;

	TextView trackTitleView;

	PlaylistTask pendingPlaylistTask;

	/**
	 * At most one cache sync task runs at a time: refreshViews cancels the old one before starting
	 * another, and onStop cancels it.
	 */
	private Audio83115CacheSyncTask playlistTask;
	
	// True when the refresh progress should be shown once the action item exists
	private boolean refreshProgressIncomplete;

	/**
	 * Started while playback is paused, and stopped in the other states and in onDestroy.
	 */
	RepeatingTimer progressTicker = new RepeatingTimer(new Audio83115BlinkRunnable(this)); 
	
	/**
	 * While the service is playing, updateSeekBar posts this on the seek bar one second ahead.
	 */
	Runnable progressRunnable = new SeekUpdateRunnable(this);

	/**
	 * Builds the "listening to" text for an item: the title followed by album,
	 * artist and year when present, plus the URI for Shoutcast items. Uses the
	 * URI alone when the item has no title.
	 * 
	 * @param item the item currently selected in the playlist
	 * @return text for display and sharing
	 */
	private String buildTrackLabel(AudioItem item) {
		// The flags record which metadata fields are non-empty, so that only those fields and
		// their separators go into the brackets.
		boolean hasTitle = false;
		boolean hasAlbum = false;
		boolean hasArtist = false;
		boolean hasYear = false;
		String buffer = "";
		
		if (item != null) {
			// Without a title the URI alone is used, or "" when it is empty too, and the album,
			// artist, year and show-URI rules are then skipped.
			buffer = item.getTitle();
			if (buffer != null && buffer.length() > 0) {
				hasTitle = true;
			} else {
				buffer = item.getUri();
				if (buffer != null && buffer.length() > 0) {
					buffer = item.getUri();
				} else {
					buffer = "";
				}
			}
			if (hasTitle) {
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				String year = item.getYear();
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// Example: title "T", album "A", no artist and year "Y" give "T (A, Y)". Title "T"
				// with only artist "R" gives "T (R)". A title with no other fields stays "T".
				if (hasAlbum || hasArtist || hasYear) {
					buffer += " (";
					if (hasAlbum) {
						buffer += album;
						if (hasArtist) {
							buffer += ", " + artist;
						} 
						if (hasYear) {
							buffer += ", " + year;
						} 
					} else if (hasArtist) {
						buffer += artist;
						if (hasYear) {
							buffer += ", " + year;
						} 
					} else if (hasYear) {
						buffer += year;
					} 
					buffer += ")";
				}
				// Items that ask for their URI get it appended after a space, e.g. "T (A) uri".
				if (item.shouldShowUri()) {
					if (buffer.length() > 0) {
						buffer += " ";
					}
					buffer += item.getUri();
				}
			}
		}
		// An empty label, as for a null item, gives "" so the caller falls back to the app title.
		String result = buffer.length() > 0 ? getString(R.string.listening_to, buffer) : "";
		return result;
	}
	
	/**
	 * Asks the SetRingtoneService to set the selected playlist item as a ringtone,
	 * notification or alarm sound, after checking that this is possible.
	 *  
	 * @param index the index of the selected item in the playlist
	 * @param soundType one of the sound types such as RingtoneManager.TYPE_RINGTONE
	 */
	private void setRingtoneForItem(int index, int soundType) {
		// Checks run in this order: storage mounted, a playlist present, a valid index, not a live
		// stream, and a phone radio for ringtones. The first failure shows a long toast and stops.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				String resultText;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// Live streams cannot be set
						resultText = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
						Toast.makeText(Audio83115.this, resultText, Toast.LENGTH_LONG).show();
					} else if (! hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						resultText = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(Audio83115.this, resultText, Toast.LENGTH_LONG).show();
					} else { 
						// The service is given the item, the playlist folder and the sound type,
						// so it can find the file relative to that folder.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					resultText = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(Audio83115.this, resultText, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String resultText = getString(R.string.unable_to_set_no_external_storage, 
					                            getSoundTypeName(soundType));
			Toast.makeText(this, resultText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the {@link Audio83115_PlaylistManager} service to load the saved playlist.
	 * 
	 * @param maxAgeMs the maximum age of the saved playlist file that may be used
	 */
	private void loadPlaylist(long maxAgeMs) {
		// PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
		// A max age of 0 is passed while the track-info dialog is being restored.
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.LOAD",
				null, this, Audio83115_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", 
				"Audio83115_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(intent);
	}

	/**
	 * Sets up the playlist to be displayed in the Activity list view and
	 * restores the saved scrolling position.
	 */
	void bindListView(ListView lView) {
		// The adapter is created once and after that only given the new playlist, so the ListView
		// keeps the same adapter across reloads.
		if (lView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83115);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the values written by saveListPosition; both default to 0, which is the top
			// of the list.
			final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			if (pref != null) {
				final int listIndex = pref.getInt("listIndex", 0);
				final int listTop = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Example: with a service playing any list, or paused on another list, playback
			// restarts at index 0 of this playlist. A service paused on this same list, or
			// stopped, is left alone.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isPlaying() 
					 || audioService.isPaused() && ! samePlaylist)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Sets appropriate shuffle mode icon for the specified mode.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		final ImageView iconView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iconView != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch(mode) {
			case SEQUENTIAL:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle mode icon, sets the playlists to that mode, shuffles
	 * them if necessary, saves the mode and displays an optional toast message.
	 * 
	 * @param mode the play order
	 * @param toastMessage text to display for toast, or null if no message is desired
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		// The activity's list and the service's list are updated separately. Switching to SHUFFLE
		// shuffles each of them, while SEQUENTIAL only sets the order.
		final boolean shuffle = mode == PlayOrder.SHUFFLE;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (shuffle) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(mode);
			if (shuffle) {
				// Shuffle the player's list unless it already has the same order
				if (playlist != null ? ! svcPlaylist.hasSameOrder(playlist) 
									 : true) {
					svcPlaylist.shuffle();
				}
			}
		}
		// The order is stored under PLAYLIST_MODE, which getShuffleMode reads back. From then on
		// the preference, not the list, decides the mode. commit writes it before returning.
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Sets appropriate repeat mode icon for the specified mode.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		final ImageView iconView = (ImageView)findViewById(R.id.indicator_repeat);
		if (iconView != null) {
			switch(mode) {
			case OFF:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode to the specified mode, sets appropriate repeat mode icon,
	 * saves the mode and displays an optional toast message if text is not null.
	 * 
	 * @param mode the repeat mode: OFF, ONE_TRACK or ALL_TRACKS
	 * @param toastMessage text to display for toast, or null if no message is desired
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The service takes the repeat mode through its own setter, while the play order goes onto
		// its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		
		// Stored under REPEAT_MODE, which getRepeatMode and the menu checks read back.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Displays a short Toast message, reusing a single Toast instance.
	 * 
	 * @param message text to display
	 */
	private void showToast(String message) {
		// A null or empty message is ignored, and the same Toast is created once and then given
		// the new text.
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
	 * Shows the pause button and hides the play button when the flag is set
	 * and this playlist is the one in the audio service; otherwise shows the
	 * play button and hides the pause button.
	 */
	void updatePlayPauseButtons(boolean paused) {	
		// A true flag means "show the pause button". Example: a true flag while the service holds
		// another list still shows the play button, because isPlaylistActive is false. Exactly one
		// of the two buttons ends up visible whenever both are found.
		boolean showPauseButton = paused && isPlaylistActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	static boolean isCachedFile(Audio83115 audio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path that the cache service gives for it.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the playlist to start play on the specified index and starts
	 * the audio service to play the new track.
	 * 
	 * @param index index of the track to play from the playlist
	 */
	private void playTrack(int index) {
		// The playlist's current index is set before the service is given the playlist, and the
		// index also goes into the play Intent.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the adapter, which wraps this playlist. A null item or an unbound
		// service leaves only the current index changed.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					                   this, audioService.getClass());
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar fetch the now-playing
			// text from the service again.
			trackTitleView = null;
			// Before the first connection the play Intent also binds the service; once bound, the
			// seek bar is refreshed at once.
			if (! serviceBound) {
				serviceBindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Replaces the audio service's playlist with the given one, keeping the
	 * current track and play state when the service plays the same list.
	 */
	static void syncServicePlaylist(Audio83115 audio, Playlist playlist) {
		// The new list is handed to the service and the service is reset, except when the service
		// holds a different playlist, which is left alone.
		if (audio.audioService != null && playlist != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			if (svcPlaylist != null) {
				// When the service's list is identical to the activity's current list, only the
				// play state is copied over.
				if (! svcPlaylist.isIdentical(audio.playlist)) {
					// Another list is playing, so the service is left alone
					if (! svcPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// When the new list's item at the service's index is not its current item, that
					// item is searched for in the new list, first as an item and then by URI.
					int trackIndex = svcPlaylist.getCurrentIndex();
					// Example: the service is at index 4 on item X, and X sits at index 6 in the
					// new list. X is found by item, or by URI if that fails, and index 6 becomes
					// current. If X is not found, the list keeps its own current index.
					if (trackIndex == -1 || ! playlist.isValidIndex(trackIndex) || ! AudioItem.isSameItem(playlist.getItem(trackIndex), audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The service's play state is copied whenever the service has a list, so the new
				// list shows the same state.
				playlist.setState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.reset();
		}
	}

	private void setTotalTimeText(String time) {
		// The view is looked up lazily and cached; when the layout has no such view the text is
		// dropped.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Returns the display name corresponding to the sound type.
	 * 
	 * @param type the sound type
	 * @return the display name
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Any other value throws, so callers must pass one of the three RingtoneManager types
			// handled above.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is recorded even when the view is missing, so onSaveInstanceState keeps it
		// and the receivers' no-track comparisons see it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static void playFirstTrack(Audio83115 audio) {
		// A static entry point that reaches the private playTrack for index 0.
		audio.playTrack(0);
	}

	final void expandPlaylist() {
		final Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.EXPAND", null, 
                                         getApplicationContext(), 
                                         Audio83115_PlaylistManager.class);
		// The built playlist is put in the manager's static slot before startService. The Intent
		// names the four string-array resources, the file to write and the save-after-expanding
		// flag.
		final Playlist pl = new PlaylistExpander(this)
				.setPath("Audio83115/playlist_513004_530702_83115")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (pl != null) {
			Audio83115_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83115_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83115_track_titles);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83115_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83115_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", 
					"Audio83115_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// Show spinner because this expansion can take some time
			showRefreshProgress();
		} else {
			// When the builder returns null, a toast is shown and the list is bound with the
			// playlist already held.
			final String message = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

	/**
	 * Returns the saved repeat mode from the preferences file, or gets the value from the
	 * playlist or the audio service if no mode was read.
	 * 
	 * @return the repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// Whenever preferences are returned, the stored name or OFF is used, so the playlist and
		// service fallbacks apply only when getSharedPreferences returns null. valueOf throws if
		// the stored text is not a RepeatMode name.
		final SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Returns the saved play order from the preferences file, or gets the value from the
	 * playlist or the audio service if no order was read.
	 * 
	 * @return the play order
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		// The stored name or SEQUENTIAL is read the same way as in getRepeatMode, and the
		// fallbacks apply only to null preferences.
		SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void saveListPosition() {
		// Example: row 12 is the first visible row and is scrolled up by 30 pixels, so its top is
		// -30. listIndex 12 and listTop -30 are saved, and bindListView restores them with
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();

		// Save the list position
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);

				// Save the play state and the current track number
				if (playlist != null) {
					ed.putString("playerState", playlist.getState().name());
					int trackNum = playlist.getCurrentIndex();
					ed.putInt("currentTrack", trackNum);
				}
				ed.commit();
			}
		}
	}

	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		// cancel(true) stops the previous task, and the new task is given the activity before
		// execute so that it can reach the services.
		if (playlistTask != null) {
			playlistTask.cancel(true);
		}
		playlistTask = new Audio83115CacheSyncTask();
		playlistTask.audio = this;
		playlistTask.execute();
	}

	final boolean isPlaylistActive() {
		// Decided by Playlist.isSamePlaylist against the service's list; false while the service
		// is unbound or no playlist is loaded.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

	    // A missing TelephonyManager counts as having telephony, and only PHONE_TYPE_NONE gives
	    // false.
	    if (tm == null) return true;
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Creates a share intent that describes the current track.
	 * 
	 * @return the share intent
	 */
	private Intent createShareIntent() {
		String shareData = "";
		// Text priority: a prepared service's now-playing text, unless it is the no-track text,
		// with the URI added when the item asks for it. Next comes the label of the playlist's
		// current item. Last comes "listening to" with the app title.
		if (audioService != null && audioService.isPrepared()) {
			String trackTitleStr = audioService.getNowPlayingText();
			if (trackTitleStr != null 
					&& trackTitleStr.length() > 0 
					&& ! trackTitleStr.equals(getString(R.string.no_track))) {
				shareData = getString(R.string.listening_to, trackTitleStr);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (shareData.length() > 0) {
					shareData += " ";
				}
				shareData += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareData = buildTrackLabel(playlist.getCurrentItem());
		}
		if (shareData.length() == 0) {
			shareData = getString(R.string.listening_to, 
					ActivityHelper.getAppTitle(this, themeStyle));
		}
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
		return intent;
	}
	
	/**
	 * Displays a progress indicator in the refresh action, or remembers to
	 * do so once the action item exists.
	 */
	private void showRefreshProgress() {
		// When the menu does not exist yet, the flag defers the spinner to onCreateOptionsMenu,
		// and the flag is also saved across reconfiguration.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressIncomplete = false;
		} else {
			refreshProgressIncomplete = true;
		}
	}

	final void hideRefreshProgress() {
		// The flag is cleared even without a refresh item, so a deferred spinner does not appear
		// later.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshProgressIncomplete = false;
	}

	final void updateSeekBar() {
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean seekReady = audioService != null
					&& isPlaylistActive();
			if (seekReady) {
				seekBar.setEnabled(true);
				// Before the track is prepared only the progress is reset, and the maximum and
				// time texts keep their values.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// The service returns -1 when it has no position, and that is shown as
					// progress 0 and 0:00. A duration of -1 is shown as 0:00 the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The pending update is removed before the new one is posted, so at most
						// one progress runnable is queued.
						seekBar.removeCallbacks(progressRunnable);
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, and the buttons are set from the
				// service's playing state.
				seekBar.setOnSeekBarChangeListener(new Audio83115SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The seek bar is disabled while the service is unbound or holds another list.
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The manager saves the playlist from its static slot, so the slot is filled before
		// startService.
		final Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.SAVE",
				null, this, Audio83115_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", 
				"Audio83115_playlist.json");
		// The manager saves the activity's current copy of the playlist
		Audio83115_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the service this playlist, resets it and starts the playlist's
					// current index, or index 0 when there is no playlist. Nothing happens while
					// the service is unbound.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null,
											   this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
											     this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
										           this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this list. Otherwise they
				// move this list's current index locally and redraw it without starting playback.
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
									 		       this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							                       this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box switches between the two orders using the saved preference, not
				// the list's own order.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch(mode) {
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each context item carries the list position as its id and the action as its group. An id
		// of -1 goes to the superclass, and listOffset turns the position into a playlist index.
		int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		index += listOffset;
		
		switch(item.getGroupId()) {
		case 1: // ringtone
			if (ringtoneEnabled) {
				setRingtoneForItem(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2: // notification sound
			if (notificationSoundEnabled) {
				setRingtoneForItem(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3: // alarm sound
			if (alarmSoundEnabled) {
				setRingtoneForItem(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4: // share
			if (shareEnabled) {
				// The share text is the item's label from buildTrackLabel, or "listening to" with
				// the app title when the label is empty.
				Intent intent = null;
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						final String trackLabel = buildTrackLabel(item2);
						String shareData = trackLabel;
						if (shareData.length() == 0) {
							shareData = getString(R.string.listening_to, 
									              ActivityHelper.getAppTitle(this, themeStyle));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case 6: // track info
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(index);
				if (playlistItem != null) {
					playlistItem.getType().isLiveStream();
					// showDialog(3) shows the progress dialog, and onPrepareDialog then starts the
					// metadata task for this pending item.
					pendingTrackItem = playlistItem;
					showDialog(3);
				}
			}
			break;
		case 11: // download and play
			if (playlist != null) {
				AudioItem itemToDownload = playlist.getItem(index);
				if (itemToDownload != null 
						&&  itemToDownload.isDownloadable()
						&& ! itemToDownload.getType().isLiveStream()) {
					// With the cache service bound, the download is requested by a direct call.
					// Otherwise a DOWNLOAD Intent with AUTOPLAY true starts the service. Live
					// streams and items that cannot be downloaded are skipped.
					if (audioCacheService != null) {
						audioCacheService.download(itemToDownload.getUri(), false, true);
					} else {
						final Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", itemToDownload.getUri());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		case 12: // download in the background
			if (playlist != null) {
				AudioItem itemToDownload = playlist.getItem(index);
				if (itemToDownload != null 
						&&  itemToDownload.isDownloadable()
						&& ! itemToDownload.getType().isLiveStream()) {
					// Same as the previous case, but with AUTOPLAY false on the Intent and false
					// as the third argument of the direct call.
					if (audioCacheService != null) {
						audioCacheService.download(itemToDownload.getUri(), false, false);
					} else {
						final Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", itemToDownload.getUri());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
						startService(intent);
					}				
				}
			}
			break;
		case 13: // cancel download
			// Cancelling needs the bound cache service; there is no Intent fallback here.
			if (playlist != null && audioCacheService != null) {
				AudioItem itemToDownload = playlist.getItem(index);
				if (itemToDownload != null) {
					audioCacheService.cancelDownload(itemToDownload.getUri());
				}
			}
			break;		
		case 14: // restart track
			playTrack(index);
			break;
		case 15: // play track
			playTrack(index);
			break;	
		case 16: // pause track
			// Pause and stop act only on the track the service is currently on in this list; other
			// rows are ignored.
			if (audioService != null && playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(index)) {
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
				                              	this, audioService.getClass());
				startService(pauseIntent);
			}
			break;	
		case 17: // stop track
			if (audioService != null && playlist != null 
					&& playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(index)) {
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent  stopIntent = new Intent(audioService.getStopAction(), null,
		           							     this, audioService.getClass());
				startService(stopIntent);
			}
			break;	
		case 18: // rewind track
			if (audioService != null && playlist != null) {
				// On this list's current track the service seeks to 0. In every branch a bound
				// cache service records progress 0 for the URI, and the rows are redrawn when
				// anything was reset.
				boolean reset;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) 
						  && playlist.isCurrentIndex(index)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
					}
					reset = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(index), 0);
					reset = true;
				} else {
					reset = false;
				}
				if (reset) {
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} 
			break;
		case 19: // remove from cache
			if (playlist != null) {
				AudioItem itemToDelete = playlist.getItem(index);
				if (itemToDelete != null) {
					// Deletion uses the bound cache service when there is one, and otherwise a
					// DELETE Intent.
					if (audioCacheService != null) {
						audioCacheService.deleteItem(itemToDelete.getUri());
					} else {				
						final Intent deleteIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", itemToDelete.getUri());
						startService(deleteIntent);
					}				
				}
			}
			break;
		default:
			// Unknown groups go to the superclass. Handled groups return true even when a flag or
			// check skipped the action.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The controls are inflated into the ViewStub before the button lookups below, so those
		// lookups can find the buttons.
		ViewStub controlLayout = (ViewStub)findViewById(R.id.music_controls);
		if (controlLayout != null) {
			controlLayout.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
			controlLayout.setInflatedId(ViewStub.NO_ID);
			View layoutView = controlLayout.inflate();
			if (layoutView == null) {
				controlLayout.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)layoutView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the colour cannot be parsed, the title keeps its layout colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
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
	   
		View shuffleModeButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleModeButton != null) {
			shuffleModeButton.setOnClickListener(this);
		}
		View repeatModeButton  = findViewById(R.id.indicator_repeat_box);
		if (repeatModeButton != null) {
			repeatModeButton.setOnClickListener(this);
		}
		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeId(this); 
		}
		
		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
            final boolean showHomeAsUp = themeProvider.shouldUseHomeAsUp(this, "classic");
            ActivityHelper.setupActionBar(actionbar, false, showHomeAsUp);

			ActivityHelper.applyTheme(this, actionbar, themeStyle);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the context menu that onCreateContextMenu builds.
		registerForContextMenu(listView);
		
		View colorView = findViewById(R.id.background_frosting);
		if (colorView != null) {
			colorView.setBackgroundColor(0x7f333333);
		}
		
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			// Restore the track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// The track info counts as being restored when a pending item was saved or the dialog
			// was showing.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// The refresh action may need to show a progress indicator again
			refreshProgressIncomplete = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		needsPlaylistSync = false;
		// With no load or expansion running, an expandable list is requested from the manager, and
		// any other list is built and bound now. If one is already running, a fresh start only
		// sets the flags, and the spinner is shown while expanding; the manager's broadcast
		// finishes the setup.
		if (! Audio83115_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio83115_track_types, 
					R.array.Audio83115_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist may be up to a day old unless track info is being restored
				loadPlaylist(! showingTrackInfo && ! restoringTrackInfo ? 86400000L : 0L);
			} else {
				// This playlist is complete, so it is built directly from the resources
				playlist = new PlaylistExpander(this)
					.setPath("Audio83115/playlist_513004_530702_83115")
					.setTracks(this, 
							R.array.Audio83115_track_files, 
							R.array.Audio83115_track_titles,
							R.array.Audio83115_track_descriptions,
							R.array.Audio83115_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName()).build();
				bindListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio83115_track_types, 
						R.array.Audio83115_track_files);
			}
			if (Audio83115_PlaylistManager.isExpanding(this)) {
				// Show spinner in action bar, as the expansion can take some time
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));	
		
		ScreenHelper.applyTo(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The current rotation is stored in displayRotationValue, which stays -1 if no display is
		// returned.
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	/**
	 * Builds a context menu for the list view selected item.
	 * 
	 * @param menu the menu instance
	 * @param view the view for the item
	 * @param menuInfo the menu information
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, 
			                        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items use info.position as their id, and onContextItemSelected adds listOffset back.
		// When there is no playlist or the index is invalid, no items are added.
		final int selectedIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem item = playlist.getItem(selectedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone radio, so devices without one do not offer it.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}				
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) { 
		// Dialog ids: 0 is the about dialog, 2 is the track info and 3 is the progress dialog
		// while info is read. showDialog creates each one once, and onPrepareDialog fills it every
		// time it is shown.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// Track info dialog
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
	       	.setPositiveButton(android.R.string.ok, new OkClickListener(this))
			.setOnCancelListener(new CancelClickListener(this))
	       	.create();
			break;
		case 3:
			// Shown while the track info is being read
			final ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Audio83115ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the playback state at
		// the time the menu was created.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept only while the refresh action is needed, and a spinner deferred by
		// showRefreshProgress is applied here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressIncomplete) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Unbinding and unregistering happen in onStop; here the metadata task is cancelled, the
		// ticker stopped and references dropped.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		if (progressTicker != null) {
			progressTicker.stop();
		}
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, 
			                       int position, long id) {
		// The list position plus listOffset gives the playlist index, and negative indexes are
		// ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While action stays false, the item goes on to ActivityHelper and then the superclass.
		// The shuffle items leave it false, so they go on as well after the order is set. The
		// repeat items do so only when there is no playlist.
		boolean action = false;
		int itemId = item.getItemId();
		switch(itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
							                   this, audioService.getClass());
				startService(stopIntent);
			}
			action = true;	
			break;
		case R.id.refresh:			
			// The scroll position is saved first, so the bindListView that follows the expansion
			// can restore it.
			saveListPosition();
			expandPlaylist();
			action = true;
			break;
		case R.id.share:	
			startActivity(createShareIntent());
			action = true;
			break;	
		case R.id.shuffle_mode_on:
			action = false;
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			action = false;
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				action = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				action = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				action = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;	
		case R.id.goto_current_track:
			int currentIndex = -1;
			if (playlist != null) {
				AudioService svc = audioService;
				// Only a service playing this list has a current track to select; otherwise the
				// toast is shown.
				if (isPlaylistActive()) {
					currentIndex = svc.getPlaylist().getCurrentIndex();
				}
			}
			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			action = true;
			break;
		default:
			break;
		}
		
		if (! action) {
			action = ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return action;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position, play state and current track are saved on every pause, and
		// bindListView later restores the position.
		saveListPosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Each metadata row (heading, divider line and text) is shown only when its value is
			// non-empty.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionBar = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionBar != null) descriptionBar.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);					
						if (scroller != null) {
							// Posting waits until the scroll view has laid out the new description
							// text.
							scroller.post(new Audio83115ScrollToEndRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionBar != null) descriptionBar.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the task that matches the item: remote info for live streams, an
			// asset file descriptor for assets, and metadata extraction by URI otherwise. Each
			// callback gets the activity and the item.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Stream metadata is read from the remote source
					pendingTrackItem = item;
					final Audio83115StreamInfoUpdater listener = new Audio83115StreamInfoUpdater(this, item);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoTask = task;
					task.execute(new String[]{item.getUri()});
				} else {
					// Local track or asset track, metadata has not been parsed yet
					pendingTrackItem = item;
					final Audio83115TrackInfoCallback listener = new Audio83115TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String path = item.getUri(); 
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths get the playlist folder as a prefix. For example, folder
							// "f" and URI "a.mp3" open "f/a.mp3".
							if (folder != null && ! "".equals(folder)) {
								path = folder + "/" + path; 
							}
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException ex) {
							ex.printStackTrace();	
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ErrorNotifier(this, item));
							}
						}
					} else {
						MetadataExtractTask task = new MetadataExtractTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// With no pending item, for example after state loss, an error notice is posted
				// instead of starting a task.
				handler.post(new Audio83115ErrorPoster(this));
			}
		}
	}

	/**
	 * Checks the menu items that match the current play order and repeat mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				// The submenu item checked follows the saved order; any order other than
				// SEQUENTIAL checks shuffle on.
				MenuItem shuffle_item = shuffleMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) 
																	? R.id.shuffle_mode_off  
																    : R.id.shuffle_mode_on);
				if (shuffle_item != null) {
					shuffle_item.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				// Any repeat mode that is not matched falls back to checking the off item.
				int index = 0;
				switch(mode) {
				case OFF:
					index = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					index = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					index = R.id.repeat_mode_all;
					break;
				default:
					index = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeat_item = repeatMenu.findItem(index);
				if (repeat_item != null) {
					repeat_item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed. Status EXPANDED expands again, SAVED reloads a file
		// up to a day old, and other statuses leave the list alone.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();				
			PlaylistStatus status = Audio83115_PlaylistManager.readStatus(this);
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
		// The list state is applied in onResume, after the list has been populated.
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is stored in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Retain the state of the track info dialog in case it's open
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is refreshed only while the dialog is open; otherwise the last stored
		// value is saved.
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
		
		// For the progress indicator
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressIncomplete);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// The title text is saved so onCreate can show it again before the service reports.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActivityHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		mediaSource = PodcastPreferences.getPlayerType(this);
		// The flags keep onStart from binding again while a bind is pending or already done.
		if (! serviceBound && ! serviceBindRequested) {
			serviceBindRequested = true;
			final Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null,
					                         this, AudioService.class);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (! refreshRequested && ! cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start, with a filter for the actions that its
		// onReceive handles.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio83115$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio83115$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio83115$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Shows the service's current position once the views exist; without a service the seek
		// bar is disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// No save is started while the manager is already saving or expanding.
		if (playlistExpandable 
				&& ! Audio83115_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Unbinding only when a bind was requested avoids unbinding a connection that was never
		// bound.
		if (serviceBound || serviceBindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (refreshRequested || cacheBindRequested) {
			unbindService(audioConnection);
			refreshRequested = false;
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
		// The cached views are cleared, so updateSeekBar and the receivers look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

}
