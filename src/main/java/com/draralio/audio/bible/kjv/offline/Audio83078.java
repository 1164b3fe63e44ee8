/*
 * Shows a list of audio tracks with playback controls and drives a bound AudioService for playback
 * and an AudioCacheService for cached copies. In onCreate, an expandable playlist is requested
 * from the Audio83078_PlaylistManager service; otherwise one is built from resource arrays. The
 * manager's answers reach PlaylistManagerReceiver, which installs the playlist, copies the
 * service's position through transferPlaybackState and refreshes the list. onStart binds both
 * services and registers three receivers, and onStop saves, unbinds and unregisters, so those
 * calls must stay paired. Playback broadcasts reach AudioServiceReceiver, which calls the
 * package-private helpers here. Shuffle and repeat modes live in a shared preferences file and are
 * read back on every use.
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

public class Audio83078 extends SherlockListActivity implements View.OnClickListener {

	/** Static fields */
	private static HomeAsUpHelper themeSelector = new HomeAsUpHelper();
	/**
	 * Seeds the five flags below, which gate both the context menu entries added in
	 * onCreateContextMenu and their handling in onContextItemSelected, plus the share action in
	 * onCreateOptionsMenu.
	 */
	private static boolean defaultEnabled = true;
    
	/** Context menu options */
	private boolean ringtoneMenuEnabled = defaultEnabled;
	private boolean notificationMenuEnabled = defaultEnabled;
	private boolean alarmMenuEnabled = defaultEnabled;
	private boolean shareMenuEnabled = defaultEnabled;
	private boolean shareActionEnabled = defaultEnabled;
	
	/** Theme preferences */
	int themeId = -1;
	
	/**
	 * List scroll state written in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, which then clears it so it is not applied a second time.
	 */
	private Parcelable listState;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configRetained;
	
	/** Activities receivers */
	private Audio83078$AudioServiceReceiver audioServiceReceiver;
	private Audio83078$SetRingtoneReceiver setRingtoneReceiver;
	private Audio83078$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Remote service */
	AudioService audioService;
	/**
	 * Used as the cache service's bound flag: onStart binds the cache only while this and
	 * cacheBindRequested are both false, and onStop unbinds when either is true and then clears
	 * both.
	 */
	boolean audioServiceEnabled;
	private PlayerType playbackSource = PlayerType.STREAM;
	AudioCacheService audioCacheService;
	/**
	 * Created lazily by showStatus and then reused, so each new status replaces the text of the
	 * same toast.
	 */
	private Toast statusToast = null;
	/**
	 * Together with serviceBindRequested, keeps the player connection bound at most once between
	 * onStart and onStop; playTrackAt and onStart check both before binding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private boolean cacheBindRequested = false;
	
	/** Refresh progress indicator */
	private final Handler uiHandler = new Handler();
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; onCreate sets it
	 * from whether the playlist is expandable, and it survives recreation through the saved state.
	 */
	private boolean needsRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found, and hideRefreshSpinner clears it.
	 */
	private boolean refreshSpinnerPending;

	/** Playlist */
	Playlist playlist;
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter call may start track 0 and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean pendingPlaylistSync = false;
	
	/**
	 * Holds the single running cache-sync task, so refreshViews can cancel it before starting
	 * another and onStop can cancel it outright.
	 */
	private Audio83078CacheSyncTask pendingLoadTask;
	
	PlaylistTask expandTask;
	
    /** Views */
	private View trackInfoView;
	/**
	 * Shared with the receivers. updateSeekBar looks it up again on each call, and onStop sets it
	 * to null, so every user must check for null.
	 */
	SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string to
     * decide whether to blank the title, and it is saved and restored across recreation.
     */
    String statusText;

    /** Track info fields */
	boolean pendingDialog = false;
    Cancelable trackInfoTask;
    /**
     * Item whose details dialog 3 fetches. It is set before showDialog(3), cleared on failure or
     * in onDestroy, and saved in the instance state so a recreated activity knows a fetch was in
     * progress.
     */
    AudioItem pendingTrackInfoItem;
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and restored from
     * the bundle in onCreate.
     */
    int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    
	/** Miscellaneous private data */
	private ServiceConnection playerConnection = new Audio83078PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheConnection(this);
	/**
	 * Added to a list position to get a playlist index and subtracted to go back to a row; at its
	 * default of 0 the two are the same.
	 */
	private int playlistOffset;
	/**
	 * Started while this playlist is paused and stopped in the other states by the receivers;
	 * onDestroy stops it too.
	 */
	RepeatingTimer progressDisplay = new RepeatingTimer(new VisibilityBlinkTask(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing;
	 * removeCallbacks before each post keeps at most one copy pending.
	 */
	Runnable seekUpdateRunnable = new Audio83078ProgressUpdateTask(this);
    /**
     * Starts at -1 and receives the default display's rotation at the end of onCreate.
     */
    private int displayRotation = -1;

    // Build supplemental information about current track
    private String buildTrackLabel(AudioItem audioItem) {
    	// Example: title T, album A, no artist, year Y gives "T (A, Y)". An online item also gets
    	// its URI after a space. With no title the label is the URI, or "" when that is empty. A
    	// non-empty label is wrapped in the listening_to string; an empty one is returned as "".
    	String trackLabel = "";
    	
    	if (audioItem != null) {
    		// Base track label on title, if possible
    		trackLabel = audioItem.getTitle();
    		if (trackLabel != null && trackLabel.length() > 0) {
        		final String album = audioItem.getAlbum();
        		final String artist = audioItem.getArtist();
        		final String year = audioItem.getYear();
        		boolean haveAlbum = album != null && album.length() > 0;
        		boolean haveArtist = artist != null && artist.length() > 0;
        		boolean haveYear = year != null && year.length() > 0;
        		if (haveAlbum || haveArtist || haveYear) {
        			// Commas go only between the parts that are present: with artist Ar and year Y
        			// but no album, title T gives "T (Ar, Y)", and with only a year it gives "T
        			// (Y)".
        			trackLabel = trackLabel + " (";
        			if (haveAlbum) {
        				trackLabel = trackLabel + album;
        				if (haveArtist) {
        					trackLabel = trackLabel + ", " + artist;
        				}
        				if (haveYear) {
        					trackLabel = trackLabel + ", " + year;
        				}
        			}
        			else if (haveArtist) {
        				trackLabel = trackLabel + artist;
        				if (haveYear) {
        					trackLabel = trackLabel + ", " + year;
        				}
        			}
        			else if (haveYear) {
        				trackLabel = trackLabel + year;
        			}
    				trackLabel = trackLabel + ")";
        		}

    			// The URI is appended only after a non-empty title, with a separating space, for
    			// items whose shouldShowUri is true.
    			if (audioItem.shouldShowUri()) {
        			if (trackLabel.length() > 0) trackLabel = trackLabel + " ";
        			trackLabel = trackLabel + audioItem.getUri();
    			}
    		}
    		else {
    			// If title not available, base track label on the item's location
    			trackLabel = audioItem.getUri();
        		if (trackLabel == null || trackLabel.length() <= 0) {
        			trackLabel = "";
        		}
        		else {
        			trackLabel = audioItem.getUri();
        		}
    		}
    	}

    	return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";	
    }
    
    // Set selected item as ringtone
    private void setAsRingtone(int position, int type) {
		// External storage must be mounted first; otherwise a toast names the sound type and no
		// other checks run.
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			if (playlist != null) {
				// An out-of-range position gives a null item, which leads to the
				// could-not-get-item toast instead of an exception.
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
	    			// Live streams are refused for every sound type, and a plain ringtone also
	    			// needs a phone service; notification and alarm sounds do not.
	    			if (audioItem.getType().isLiveStream()) {
	    				String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
	    				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	    			}
	    			else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
	    				// Ringtones can only be set if the device has a phone service
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			}
	    			else {
	        			// The item, the playlist's folder and the RingtoneManager type go to
	        			// SetRingtoneService as extras; its result broadcasts reach the
	        			// SetRingtoneReceiver registered in onStart.
	        			Intent intent = new Intent(this, SetRingtoneService.class);
	        			intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
	        			intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	        			intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
	        			startService(intent);
	    			}
				}
				else {
					// Unable to get the selected item
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				// No playlist
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
    }

    // Get ringtone type label
    private String getRingtoneTypeLabel(final int type) {
    	String label;
		// Only TYPE_ALARM, TYPE_NOTIFICATION and TYPE_RINGTONE are accepted; any other value
		// throws IllegalArgumentException, so setAsRingtone's callers pass one of these three.
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
    		throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
    }
    
    // Save playback position for restoring state later
    private void savePlaybackPosition() {
    	// Stores the first visible row and its pixel offset, so updateListAdapter can restore them
    	// with setSelectionFromTop; for example, row 12 scrolled up by 30 pixels gives listIndex
    	// 12 and listTop -30.
    	int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// getPreferences is the activity's own file, separate from the AudioActivity file that
		// holds the shuffle and repeat modes.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					// With a playlist, its state name and current index are stored too; commit
					// writes synchronously before the method returns.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}    	
    }
    
	// Load playlist on demand
	private void loadPlaylist(long maxAge) {
		// Asks the manager service to load the saved JSON playlist; maxAge is in milliseconds, and
		// callers pass 86400000 (24 hours) or 0. The result arrives as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.action.LOAD", null, this, Audio83078_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83078_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// Update playlist adapter
	void updateListAdapter(android.widget.ListView listView) {
		if (listView == null) return;
		PlaylistAdapter adapter = null;
		// The adapter is created the first time and afterwards only handed the new playlist, so
		// the list keeps the same adapter object.
		if (this.getListAdapter() == null) {
			adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83078);
			this.setListAdapter(adapter);
		}
		else {
			adapter = (PlaylistAdapter)this.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
        	// Reapplies the scroll position stored by savePlaybackPosition, or the top row when
        	// none was stored.
        	int i = prefs.getInt("listIndex", 0);
        	int t = prefs.getInt("listTop", 0);
        	getListView().setSelectionFromTop(i, t);
        }
		// A requested sync starts track 0 when the service is idle, or when it is prepared with a
		// different playlist. The flag is cleared in both cases, so each request is tried once.
		if (pendingPlaylistSync == true && playlist != null && audioService != null) {
			boolean n = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle()) {
				this.playTrackAt(0);
			}
			else if (audioService.isPrepared() && n == false) {
				this.playTrackAt(0);
			}
			pendingPlaylistSync = false;
		}
	}

	// Update the shuffle indicator
	void updateShuffleIcon(final PlayOrder mode) {
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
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

	// Configure shuffle mode
	private void setShuffleMode(final PlayOrder mode, final String status) {
		// The activity's playlist is reshuffled each time SHUFFLE is chosen, even if it was
		// already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		// The service's playlist receives the same mode, but it is reshuffled only when
		// hasSameOrder reports false or the activity has no playlist.
		if (p != null) {
			p.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (p.hasSameOrder(playlist) == false) {
						p.shuffle();
					}
				}
				else {
					p.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		// Stored under PLAYLIST_MODE in the AudioActivity file, which getShuffleMode reads, so the
		// choice outlasts the activity.
		SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// The menu path passes null, so only the shuffle button in the controls shows a status
		// toast.
		if (status != null && status.length() > 0) {
			showStatus(status);
		}
	}
	
	// Update the repeat indicator
	void updateRepeatIcon(final RepeatMode mode) {
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (mode) {
			case OFF:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
    // Configure repeat mode
	private void setRepeatMode(final RepeatMode mode, final String status) {
		// Both the service and the activity's playlist receive the mode, and it is stored under
		// REPEAT_MODE, which getRepeatMode reads back.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (status != null && status.length() > 0) {
			showStatus(status);
		}
	}
	
	// Show the status message
	private void showStatus(String status) {
		if (status != null && status.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	// Update the play/pause button visibility
	void updatePlayPauseVisibility(final boolean isPlaying) {
		// Pause is shown only when the caller says playing and this activity's playlist is the
		// service's; in every other case play is shown. Exactly one of the two buttons is visible
		// afterwards.
		boolean showPause = isPlaying ? isCurrentPlaylistPlaying() : false;
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
        	if (showPause) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
		
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (showPause) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	// Check whether the given item has a cached copy on storage
	boolean isCached(final String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// that service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
    // Start playback on the specified track
	private void playTrackAt(final int position) {
        // The playlist index is set before the service receives the playlist, so the playlist
        // handed over already points at the chosen track.
        if (playlist != null) {
        	playlist.setCurrentIndex(position);
        }

        // Get the selected audio item
		AudioItem selectedAudioItem = (AudioItem)this.getListAdapter().getItem(position);
		if (selectedAudioItem != null) {
	        if (audioService != null) {
	        	// The service gets the playlist, is reset with auto-play off, and then receives
	        	// the play intent carrying TRACK_INDEX.
	        	audioService.setPlaylist(playlist);
	        	audioService.reset();
	        	audioService.setAutoPlay(false);
	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", position);
	            startService(intent);
	            // Clearing the title view makes the next updateSeekBar look it up again and fill
	            // it from the service's now-playing text.
	            trackTitleView = null;
	            // When not yet connected, the same play intent is used to bind; once connected,
	            // the seek bar is refreshed at once.
	            if (serviceConnected == false) {
	            	serviceBindRequested = true;
	            	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	            }
	            else {
	            	updateSeekBar();
	            }
	        }
		}
	}

	// Move the service's current position and state over to the given playlist
	void transferPlaybackState(final Playlist p) {
		// Nothing happens without a service or a target playlist. When the service holds no
		// playlist, p is simply handed over.
		if (audioService != null && p != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service's playlist is the activity's current object, no index is
				// copied, only the state. A different object that is not the same playlist makes
				// the method return without touching the service.
				if (current.isIdentical(playlist) == false) {
					if (current.isSamePlaylist(p) == false) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's index is reused only when p holds the item being played at
					// that index. Otherwise the item is looked up in p, first as an item and then
					// by URI. -1 leaves p's index unchanged.
					if (index == -1 || AudioItem.isSameItem(p.getItem(index), audioService.getCurrentItem()) == false) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = p.indexOf(audioItem);
							if (index == -1) {
								index = p.indexOfUri(audioItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (p.isValidIndex(index)) {
						p.setCurrentIndex(index);
					}
				}
				// State is copied whenever the service had a playlist that was not rejected above,
				// and the service is then given p and reset.
				p.setState(audioService.getState());
			}
			audioService.setPlaylist(p);
			audioService.reset();
		}
	}
	
	// Get the total time text view and update it
	private void setTotalTimeText(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	// Get the current time view and update it
	void setCurrentTimeText(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	// Get the track title view, set the title text and update
	final void setTrackTitle(final String title) {
		// statusText is updated even when the view is missing, so the receivers' no_track checks
		// and the saved state follow the latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/** Convenience methods */

	// Expand all entries in the playlist to create a browsable list
	final void expandPlaylist() {
		// The empty playlist is stored as the manager's static current playlist before the EXPAND
		// intent starts, since the manager works on that shared object.
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83078_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setPath("Audio83078/playlist_513004_530702_83078")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {
			Audio83078_PlaylistManager.setCurrentPlaylist(playlist);

			// Resource array IDs for files, titles, descriptions and types are passed instead of
			// their contents, and SAVE_AFTER_EXPANDING asks for the result to be saved.
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83078_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83078_track_titles);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83078_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83078_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83078_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
		
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
			// PlaylistManagerReceiver.
			showRefreshSpinner();
		}
		else {
			// When the builder returns null, a toast appears and the list is refreshed with the
			// playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}
	
	// Get the current repeat mode
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		// Deserialize the mode name to value from string preference
		SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The preference defaults to OFF's name, so the mode is non-null whenever preferences
			// are available. A stored name that matches no constant makes valueOf throw.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// Initialize the mode, if it hasn't been set yet
		if (mode == null) {
			// Reached only when no preferences object was returned; the playlist, then the
			// service, then OFF supply the mode.
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	// Get the current shuffle mode
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		
		// Deserialize the mode name to value from string preference
		SharedPreferences prefs = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default name and the same
			// valueOf rule for stored names.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		// Initialize the mode, if it hasn't been set yet
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
		}
		// The task gets this activity through its audio field before execute, because it is
		// created with no arguments.
		pendingLoadTask = new Audio83078CacheSyncTask();
		pendingLoadTask.audio = this;
		pendingLoadTask.execute();
	}

	// Check whether the current playlist is playing
	final boolean isCurrentPlaylistPlaying() {
		// True whenever the bound service holds the same playlist, whether it is playing, paused
		// or stopped.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Check if the device has a phone service
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as
		// none.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}	
	
	// Create share intent for share action provider
	private Intent createShareIntent() {
		String trackLabel = "";
		
		// With a prepared service, the label comes from its now-playing text, wrapped in
		// listening_to unless it is empty or equals no_track. It does not check that the service's
		// playlist is this activity's.
		if (audioService != null && audioService.isPrepared()) {
			String t = audioService.getNowPlayingText();
			if (t != null && t.length() > 0 && t.equals(getString(R.string.no_track)) == false) {
				trackLabel = getString(R.string.listening_to, t);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (trackLabel.length() > 0) trackLabel = trackLabel + " ";
				trackLabel = trackLabel + audioItem.getUri();
			}
		}
		else if (playlist != null) {
	    	if (playlist.getCurrentIndex() != -1) {
	        	AudioItem audioItem = playlist.getCurrentItem();
	        	trackLabel = buildTrackLabel(audioItem);
	    	}
		}
	
		// If the track label is blank, use a default title instead
		if (trackLabel.length() == 0) {
			trackLabel = ActivityHelper.getAppTitle(this, themeId);
			trackLabel = getString(R.string.listening_to, trackLabel);
		}
	
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
	
	    return intent;
	}
	
	// Show refresh spinner
	private void showRefreshSpinner() {
		// The menu can be built after onCreate asks for the spinner, so the request is remembered
		// and onCreateOptionsMenu shows it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerPending = false;
		}
		else {
			refreshSpinnerPending = true;
		}
	}

	// Hide refresh spinner
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinnerPending = false;
	}
	
	// Update the seek bar
	final void updateSeekBar() {
        // Looked up on every call, because onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
    		// The bar is enabled only when this playlist is the service's; otherwise it is
    		// disabled and the rest is skipped.
    		if (audioService != null && isCurrentPlaylistPlaying()) {
            	seekBar.setEnabled(true);
            	if (audioService.isPrepared()) {
                	// The bar's maximum is the service's duration, so progress and duration share
                	// one unit. -1 for either one shows "0:00".
                	seekBar.setMax(audioService.getDuration());
                	if (trackTitleView == null) {
                		setTrackTitle(audioService.getNowPlayingText());
                	}
                	int pos = audioService.getPosition();
                	if (pos != -1) {
                		seekBar.setProgress(pos);
                    	setCurrentTimeText(TimeFormatter.format(pos));
                	}
                	else {
                		seekBar.setProgress(0);
                    	setCurrentTimeText("0:00");
                	}
                	int dur = audioService.getDuration();
                	if (dur != -1) {
                    	setTotalTimeText(TimeFormatter.format(dur));
                	}
                	else {
                    	setTotalTimeText("0:00");
                	}
                	// While the service is playing, one update runnable is scheduled one second
                	// ahead; the earlier copy is removed first so repeated calls do not add more.
                	if (audioService.isPlaying()) {
                    	seekBar.removeCallbacks(seekUpdateRunnable);
                    	seekBar.postDelayed(seekUpdateRunnable, 1000);
                	}
            	}
            	else {
            		seekBar.setProgress(0);
            	}
            	// A new listener is attached on every call, and the play/pause buttons follow the
            	// service's playing flag.
            	seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
            	updatePlayPauseVisibility(audioService.isPlaying());
    		}
    		else {
            	seekBar.setEnabled(false);
    		}
        }
	}

	// Save playlist to storage
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.action.SAVE", null, this, Audio83078_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83078_playlist.json");
		// The playlist is passed through the manager's static current playlist, because the SAVE
		// intent carries only the file name.
		Audio83078_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/** Overrides */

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
	public void onClick(View view) {
		if (view == null) return;
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands the service this playlist and resets it before starting, with the
				// playlist's current index or 0 when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.reset();
	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
	            startService(intent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
	            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	            startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
	            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// Previous and next go through the service only when it plays this playlist; otherwise
			// only the local index moves and the list is redrawn, with nothing played.
			if (isCurrentPlaylistPlaying()) {
	            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	            startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
	            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            startService(intent);
			}
			else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button acts as a
			// two-way toggle.
			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
			// OFF, with a toast for the new mode.
			switch (mode) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean hooked = false;
	    // The menu item's ID is the list row and its group ID is the action; playlistOffset turns
	    // the row into a playlist index. An ID of -1 goes to the superclass.
	    final int position = item.getItemId();
	    if (position != -1) {
		    hooked = true;
	    	int selectedItemPosition = position + playlistOffset;
	    	AudioItem audioItem;
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneMenuEnabled) {
	        		setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2:
	    		if (notificationMenuEnabled) {
	        		setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3:
	    		if (alarmMenuEnabled) {
	        		setAsRingtone(selectedItemPosition, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case 4:
	    		if (shareMenuEnabled) {
	    			Intent myShare = null;
	    			if (playlist != null) {
						// Sharing builds the label with buildTrackLabel and falls back to the app
						// title; the send intent starts only when an item was found.
						audioItem = playlist.getItem(selectedItemPosition);
						if (audioItem != null) {
					    	String text = buildTrackLabel(audioItem);

					    	// If the track label is blank, use a default title instead
					    	if (text.length() == 0) {
					    		text = ActivityHelper.getAppTitle(this, themeId);
					    		text = getString(R.string.listening_to, text);
					    	}
					    	
					        myShare = new Intent(android.content.Intent.ACTION_SEND);
					    	myShare.setType("text/plain");
					    	myShare.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
			        if (myShare != null) startActivity(myShare);
	    		}
	    		break;
	    	case 6:
	    		// Stores the item and opens dialog 3, whose onPrepareDialog starts the fetch of
	    		// its details.
	    		if (playlist != null) {
	    			audioItem = playlist.getItem(selectedItemPosition);
	    			if (audioItem != null) {
	    				audioItem.getType().isLiveStream();
	    				pendingTrackInfoItem = audioItem;
	    				showDialog(3);
	    			}
	    		}
	    		break;
	    	case 14:
	    		// Groups 14 and 15 both start playback at the chosen row.
	    		playTrackAt(selectedItemPosition);
    			break;
	    	case 15:
	    		playTrackAt(selectedItemPosition);
    			break;
	    	case 16:
	    		// Pause and stop (16 and 17) act only when the row is the current track of the
	    		// service's playlist, and they reset the service with auto-play off first.
	    		if (audioService != null && playlist != null) {
					boolean n = playlist.isSamePlaylist(audioService.getPlaylist());
					n = n && playlist.isCurrentIndex(selectedItemPosition);
        			if (n) {
        				audioService.reset();
		    			audioService.setAutoPlay(false);
	    	            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    	            startService(intent);
	    			}
	    		}
	    		break;
	    	case 17:
	    		if (audioService != null && playlist != null) {
					boolean n = playlist.isSamePlaylist(audioService.getPlaylist());
					n = n && playlist.isCurrentIndex(selectedItemPosition);
        			if (n) {
        				audioService.reset();
		    			audioService.setAutoPlay(false);
				        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				        startService(intent);
	    			}
	    		}
	    		break;
	    	case 18:
	    		// Rewind seeks the service to 0 only when the row is its current track. In both
	    		// cases the cache service's stored progress for the URI is set to 0, then the list
	    		// is redrawn.
	    		if (audioService != null && playlist != null) {
					boolean n = playlist.isSamePlaylist(audioService.getPlaylist());
					n = n && playlist.isCurrentIndex(selectedItemPosition);
					boolean refresh = false;
        			if (n) {
        				refresh = true;
        				audioService.reset();
		    			audioService.setAutoPlay(false);
		    			audioService.seekTo(0);
		    			if (audioCacheService != null) {
		    				audioCacheService.setProgress(playlist.getItemUri(selectedItemPosition), 0);
		    			}
	    			}
        			else {
	    				if (audioCacheService != null) {
        					audioCacheService.setProgress(playlist.getItemUri(selectedItemPosition), 0);
	    			        refresh = true;
	    				}
	    			}
        			if (refresh) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
        			}
	        	}
	    		break;
	    	case 19:
	    		if (playlist != null) {
		    		audioItem = playlist.getItem(selectedItemPosition);
		    		if (audioItem != null) {
						// Deleting uses the bound cache service directly, or a DELETE intent to
						// AudioCacheService when none is bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}
						else {
				            Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
				            startService(intent);
						}
		    		}
	    		}
	    		break;
	    	case 11:
	    		if (playlist != null) {
		    		audioItem = playlist.getItem(selectedItemPosition);
		    		// Groups 11 and 12 download only items that are downloadable and not live
		    		// streams; they differ only in the last download argument and in the AUTOPLAY
		    		// extra, true for 11 and false for 12.
		    		if (audioItem != null && audioItem.isDownloadable() && audioItem.getType().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
				            Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
				            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
			            	startService(intent);
						}
		    		}
	    		}
	    		break;
	    	case 12:
	    		if (playlist != null) {
		    		audioItem = playlist.getItem(selectedItemPosition);
		    		if (audioItem != null && audioItem.isDownloadable() && audioItem.getType().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
				            Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
				            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
			            	startService(intent);
						}
		    		}
	    		}
	    		break;
	    	case 13:
	    		// Cancelling needs a bound cache service; without one the choice has no effect.
	    		if (playlist != null && audioCacheService != null) {
	    			audioItem = playlist.getItem(selectedItemPosition);
	    			if (audioItem != null) {
	    				audioCacheService.cancelDownload(audioItem.getUri());
	    			}
	    		}
	    		break;
	    	default:
	    		hooked = super.onContextItemSelected(item);
	    		break;
	    	}
	    }
	    else {
	    	hooked = super.onContextItemSelected(item);
	    }
		return hooked;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    // The content view must be set before any findViewById call below.
	    this.setContentView(R.layout.audio_list);
	    
	    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID here means the inflated view keeps the ids from its own layout.
			musicControls.setInflatedId(View.NO_ID);
			// A stub that gives no view is hidden; otherwise the title colour is set and a bad
			// colour string is caught, leaving the layout's colour.
			View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}
	    // The buttons are cached in fields that updatePlayPauseVisibility also uses; prev, next,
	    // shuffle and repeat are only given this activity as their click listener.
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
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
        
		// -1 means no theme has been chosen yet, so the theme ID is read once here.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
	        ActivityHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Register context menu
		final android.widget.ListView listView = getListView();
	    registerForContextMenu(listView);

	    // Tint the background frosting
	    boolean trackInfoEnabled = false;
	    View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
	    	backgroundFrosting.setBackgroundColor(0x7f333333);
	    }

	    // Restores the track-info fields, title, spinner and refresh flags. A pending info item
	    // counts as an open dialog for the max-age choice below.
	    if (savedInstanceState != null) {
	    	trackInfoEnabled = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (pendingTrackInfoItem != null) trackInfoEnabled = true;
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
	    	refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    pendingPlaylistSync = false;

	    // When the manager is neither loading nor expanding, an expandable playlist is loaded from
	    // its saved file. The max age is 24 hours, or 0 when a track-info dialog was showing or
	    // pending.
	    if (Audio83078_PlaylistManager.isLoadingOrExpanding(this) == false) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio83078_track_types, R.array.Audio83078_track_files);
		    if (playlistExpandable) {
		    	needsRefreshAction = true;
		    	long maxAge = (showingTrackInfo == false && trackInfoEnabled == false) ? 86400000 : 0;
		    	loadPlaylist(maxAge);
		    }
		    else {
				// A playlist that cannot be expanded is built synchronously from the resource
				// arrays and shown at once.
				playlist = new PlaylistExpander(this)
					.setPath("Audio83078/playlist_513004_530702_83078")
					.setTracks(this, 
			    		R.array.Audio83078_track_files, 
			    		R.array.Audio83078_track_titles, 
			    		R.array.Audio83078_track_descriptions, 
			    		R.array.Audio83078_track_types)
			    	.setSource(PlaylistSource.AUTOMATIC)
			    	.setPlayOrder(getShuffleMode())
			    	.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				updateListAdapter(listView);
		    }
	    }
	    else {
	    	// While the manager is busy, only a fresh start recomputes the flags, and an expansion
	    	// in progress shows the spinner. The result comes through the receiver registered in
	    	// onStart.
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio83078_track_types, R.array.Audio83078_track_files);
			    needsRefreshAction = playlistExpandable;
	    	}
	    	if (Audio83078_PlaylistManager.isExpanding(this)) {
	    		showRefreshSpinner();
	    	}
	    }
	    
	    // Make volume control keys change the media volume
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

	    ScreenHelper.applyTo(this);
	    
	    // Get the current rotation
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    // The current rotation is stored in displayRotation.
	    Display display = wm.getDefaultDisplay();
	    if (display != null) displayRotation = display.getRotation();
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added with the raw list position as their ID; onContextItemSelected adds
        // playlistOffset again.
        int selectedItemPosition = info.position + playlistOffset;
        // An invalid index adds no items. Track info needs a non-null item, and the ringtone entry
        // also needs a phone service.
        if (playlist != null && playlist.isValidIndex(selectedItemPosition)) {
        	AudioItem audioItem = playlist.getItem(selectedItemPosition);
	        if (audioItem != null) {
	        	menu.setHeaderTitle(audioItem.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if (ringtoneMenuEnabled && hasPhoneService()) {
	            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationMenuEnabled) {
	            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmMenuEnabled) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareMenuEnabled) {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        
		// 0 is the about dialog, 2 the track-info dialog and 3 the loading dialog; other IDs go to
		// the superclass.
		switch(id) {
        case 0:
        	dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
			LayoutInflater factory = LayoutInflater.from(this);
        	// The inflated view is kept in trackInfoView so that onPrepareDialog can fill it and
        	// onSaveInstanceState can read its scroll offset.
        	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
            	.setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
            	.setOnCancelListener(new Audio83078DismissFlagCancelListener(this))
            	.create();
            break;
        case 3: {
            ProgressDialog loadingDialog = new ProgressDialog(this);
            dialog = loadingDialog;
	    	loadingDialog.setMessage(getString(R.string.getting_track_info));
	    	loadingDialog.setIndeterminate(true);
	    	// Cancelling the loading dialog is handled by LoadingCancelListener.
	    	loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
        	}
        	break;
        default: 
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
	    // The share provider receives the intent built when the menu is created, so its text
	    // reflects the track at that time.
	    if (shareActionEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
	    }
	    else {
        	menu.removeItem(R.id.share);
	    }
		
		inflater.inflate(R.menu.default_options_menu, menu);

	    // The refresh item stays only when needsRefreshAction is true, and a spinner requested
	    // earlier is shown now that the item exists.
	    if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinnerPending) {
				showRefreshSpinner();
			}
		}
		else {
			refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		// Cancel metadata tasks
		if (trackInfoTask != null) {
			// The info fetch is cancelled and the pending item dropped, so nothing waits on them
			// after destruction.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
		if (progressDisplay != null) {
			progressDisplay.stop();
		}
		
		// Setting the field to null makes any later call in this activity behave as if no service
		// were bound.
		this.audioService = null;
		
		if (albumArtView != null) {
			// The album-art drawables are detached before the view reference is dropped.
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(android.widget.ListView listView, View v, int position, long id) {
		int selectedItemPosition = position + playlistOffset;
        // Negative playlist indices are skipped; every other row starts playback through
        // playTrackAt.
        if (selectedItemPosition >= 0) {
        	playTrackAt(selectedItemPosition);
        }
        super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
	    switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(intent);
			}
	        selected = true;
	        break;
		case R.id.goto_current_track:
			int currentIndex = -1;
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (isCurrentPlaylistPlaying()) {
					// The index comes from the service's playlist, which isCurrentPlaylistPlaying
					// has just matched to this one.
					currentIndex = audioService.getPlaylist().getCurrentIndex();
				}
			}
			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				getListView().setSelection(currentIndex - playlistOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			selected = true;
			break;
	    case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter can restore it
			// when the new playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			selected = true;
	    	break;
	    case R.id.share:
	    	startActivity(createShareIntent());
	    	selected = true;
	    	break;
		// The shuffle items leave selected false, so the item still goes on to
		// ActivityHelper.handleOptionsItem and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act, and count as handled, only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				selected = true;
			}
			break;
	    default:
	    	break;
	    }
	    
	    // Evaluation stops at the first handler that reports the item as handled.
	    return selected || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and playback state are saved on every pause, so a later adapter
		// update can restore them.
		savePlaybackPosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
	        // Fills the dialog only when it is showing and its view exists. Each present field
	        // shows its heading, divider and text; each missing one hides all three. A missing
	        // title shows a placeholder instead.
	        if (showingTrackInfo && trackInfoView != null) {
	        	// Set the title
	        	TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (titleTextView != null) {
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			titleTextView.setText(trackInfoTitle);
	        		}
	        		else {
	        			titleTextView.setText(getString(R.string.track_has_no_title));
	        		}
	        	}
	        	
		    	// Set the artist
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
	        		if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
	        		if (artistText != null) {
	        			artistText.setText(trackInfoArtist);
	        			artistText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (artistHeading != null) artistHeading.setVisibility(View.GONE);
	        		if (artistLine != null) artistLine.setVisibility(View.GONE);
	        		if (artistText != null) artistText.setVisibility(View.GONE);
	        	}
	        	
		    	// Set the album
	        	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
	        	TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
	        		if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
	        		if (albumText != null) {
	        			albumText.setText(trackInfoAlbum);
	        			albumText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (albumHeading != null) albumHeading.setVisibility(View.GONE);
	        		if (albumLine != null) albumLine.setVisibility(View.GONE);
	        		if (albumText != null) albumText.setVisibility(View.GONE);
	        	}
	        	
				// Set the year
	        	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = trackInfoView.findViewById(R.id.year_line);
	        	TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
	        		if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
	        		if (yearText != null) {
	        			yearText.setText(trackInfoYear);
	        			yearText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (yearHeading != null) yearHeading.setVisibility(View.GONE);
	        		if (yearLine != null) yearLine.setVisibility(View.GONE);
	        		if (yearText != null) yearText.setVisibility(View.GONE);
	        	}
	        	
				// Set the Shoutcast metadata
	        	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        	TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
	        		if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
	        		if (shoutcastText != null) {
	        			shoutcastText.setText(trackInfoShoutcast);
	        			shoutcastText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
	        		if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
	        		if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
	        	}
	        	
				// Set the description
	        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
	        		if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
	        		if (descriptionText != null) {
	        			descriptionText.setText(trackInfoDescription);
	        			descriptionText.setVisibility(View.VISIBLE);
	        			ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        			if (sv != null) {
	        				// The scroll is posted so it runs after the dialog lays out the
	        				// description.
	        				sv.post(new Audio83078ScrollToPositionTask(this, sv));
	        			}
	        		}
	        	}
	        	else {
	        		if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
	        		if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
	        		if (descriptionText != null) descriptionText.setVisibility(View.GONE);
	        	}
			}
			break;
		case 3:
	    	AudioItem audioItem = pendingTrackInfoItem;
        	if (audioItem != null) {
            	// Live streams are queried by URI through RemoteInfoTask. Other items use
            	// AssetInfoTask for assets or MetadataExtractTask otherwise. trackInfoTask keeps
            	// the running task so onDestroy can cancel it.
            	if (audioItem.getType().isLiveStream()) {
            		
        	    	pendingTrackInfoItem = audioItem;
        			Audio83078MetadataCallback metadataCallback = new Audio83078MetadataCallback(this, audioItem);
        			RemoteInfoTask metadataTask = new RemoteInfoTask(metadataCallback);
        			trackInfoTask = metadataTask;
        	    	metadataTask.execute(audioItem.getUri());
            	}
            	else {
        	    	pendingTrackInfoItem = audioItem;
        			TrackInfoLoadCallback trackInfoLoadCallback = new TrackInfoLoadCallback(this, audioItem);
            		if (audioItem.isAsset()) {
            			AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoLoadCallback);
            			trackInfoTask = assetInfoTask;
            			try {
                            String name = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // An empty or absent folder uses the bare name; for example, folder
                            // "f" and URI "a.mp3" give "f/a.mp3".
                            String assetName = (folder != null && "".equals(folder) == false) ? folder + "/" + name : name;
            				assetInfoTask.execute(getAssets().openFd(assetName));
            			}
            			catch (IOException e) {
            				// When the asset cannot be opened, the task and the pending item are
            				// cleared, and TrackInfoLoadRunnable is posted with the item.
            				e.printStackTrace();
        	    			trackInfoTask = null;
       		    			pendingTrackInfoItem = null;
        	    			if (uiHandler != null) {
        	    				uiHandler.post(new TrackInfoLoadRunnable(this, audioItem));
        	    			}
            			}
            		}
            		else {	            			
        		    	MetadataExtractTask metadataExtractTask = new MetadataExtractTask(trackInfoLoadCallback);
        				trackInfoTask = metadataExtractTask;
        		    	metadataExtractTask.execute(audioItem.getUri());
            		}
            	}
        	}
        	else {
    			// With no pending item, an error toast task is posted instead of starting a fetch.
    			if (uiHandler != null) {
    				uiHandler.post(new TrackInfoErrorToastTask(this));
    			}        		
        	}
        	break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu trackMenu = shuffleModeItem.getSubMenu();
			if (trackMenu != null) {
				// Checks the submenu entries for the stored modes each time the menu is prepared,
				// so they match changes made from the control buttons.
				MenuItem shuffleMenuItem = trackMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu trackMenu = repeatModeItem.getSubMenu();
			if (trackMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				
				switch (mode) {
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
				MenuItem repeatMenuItem = trackMenu.findItem(id);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Only expandable playlists react. EXPANDED rebuilds by expansion, SAVED reloads with a
	    // 24-hour max age, and other statuses leave things as they are.
	    if (playlistExpandable) {
            LifecycleHelper.onRestart();
	    	PlaylistStatus status = Audio83078_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // The list state from onRestoreInstanceState is applied once, then cleared.
	    if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	    	listState = null;
	    }
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (pendingTrackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken only while the info dialog is showing; otherwise no offset is
        // written.
        if (showingTrackInfo && trackInfoView != null) {
        	View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (trackInfoScrollView != null) {
        		trackInfoScrollY = trackInfoScrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		
		ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// The player type preference is read again at each start.
		playbackSource = PodcastPreferences.getPlayerType(this);
	    
	    // Binds the player service with the START action and player type 0; BIND_AUTO_CREATE
	    // creates the service if it is not running. The request flag stops a second bind before
	    // the connection arrives.
	    if (serviceConnected == false && serviceBindRequested == false) {
	    	serviceBindRequested = true;
		    Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
		    intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
	    	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    }
	    // The cache service is bound once per start, with its own connection and request flag.
	    if (audioServiceEnabled == false && cacheBindRequested == false) {
	    	cacheBindRequested = true;
	    	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }

	    // Set the receivers
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83078$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83078$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83078.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83078$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Update seek bar
	    updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // Save the playlist
	    if (playlistExpandable && Audio83078_PlaylistManager.isSavingOrExpanding(this) == false) {
	    	savePlaylist();
	    }

	    if (pendingLoadTask != null) {
	    	pendingLoadTask.cancel(true);
	    	pendingLoadTask = null;
	    }
	    
    	// Unbinds and clears both flags, so the next onStart binds again.
    	if (serviceConnected || serviceBindRequested) {
    	    unbindService(playerConnection);
    	    serviceConnected = false;
    	    serviceBindRequested = false;
    	}
    	if (audioServiceEnabled || cacheBindRequested) {
    	    unbindService(cacheConnection);
    	    audioServiceEnabled = false;
    	    cacheBindRequested = false;
    	}
    	

		// Unregister broadcast receivers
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
		
		// The cached views are dropped and looked up again on the next use, and the spinner
		// request is cleared.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshSpinner();
        
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService; 
	}
}
