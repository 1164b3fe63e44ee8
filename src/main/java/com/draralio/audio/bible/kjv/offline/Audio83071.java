/*
 * Shows a fixed playlist of audio tracks with play, pause, previous and next controls, a seek bar,
 * shuffle and repeat indicators and per-row context actions. The playlist comes from resource
 * arrays: a fixed list is built at once, and an expandable one is loaded or expanded by the
 * playlist manager service, whose broadcasts PlaylistManagerReceiver completes. Playback runs in
 * AudioService, bound in onStart and unbound in onStop. Commands go to it as intents through
 * startService, while AudioServiceReceiver mirrors its state, position and now-playing text back
 * into the controls, but only while it plays this activity's playlist. Repeat and shuffle modes
 * are stored in shared preferences and pushed to both the local and the service playlist. Track
 * info is fetched by showing PROGRESS_DIALOG, whose preparation starts a metadata task for
 * pendingTrackInfoItem.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio83071 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared-preference file for the repeat and shuffle modes; list position and player state go
	 * to the activity's own getPreferences file instead.
	 */
	private static final String AUDIO_PREFS = "com.draralio.audio.bible.kjv.offline.AudioActivity";
	private static final String PLAYLIST_FOLDER = "Audio83071/playlist_513004_530702_83071";
	private static final String PLAYLIST_FILENAME = "Audio83071_playlist.json";
	private static final String EXTRA_TRACK_INDEX = "com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE";

	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";

	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; sent as the playlist manager's maximum-age extra when
	 * loading the saved playlist.
	 */
	private static final long ONE_DAY = 86400000L;

	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog; TRACK_INFO_DIALOG and
	 * PROGRESS_DIALOG are package-visible so helper classes in this package can open or remove
	 * them.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int PROGRESS_DIALOG = 3;

	/**
	 * Context-menu group ids: onContextItemSelected dispatches on the group, while the menu item
	 * id carries the row position.
	 */
	private static final int SET_RINGTONE_GROUP = 1;
	private static final int SET_NOTIFICATION_GROUP = 2;
	private static final int SET_ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int SHOW_TRACK_INFO_GROUP = 6;
	private static final int CACHE_GROUP = 11;
	private static final int CACHE_OFFLINE_GROUP = 12;
	private static final int CANCEL_CACHE_GROUP = 13;
	private static final int PLAY_FROM_HERE_GROUP = 14;
	private static final int PLAY_FROM_START_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int RESET_POSITION_GROUP = 18;
	private static final int DELETE_FILE_GROUP = 19;

	private static boolean sInitialized = true;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private Audio83071CacheSyncTask pendingTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold what the track-info dialog displays; onSaveInstanceState writes
	 * them and onCreate reads them back, so the dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Shown in the dialog's description section, and saved and restored under the key
	 * "TrackInfoDescription".
	 */
	String trackInfoExtra;
	/**
	 * Item whose info is being fetched: set before showDialog(PROGRESS_DIALOG) and read in
	 * onPrepareDialog. When it is restored as non-null, onCreate treats the track info as showing
	 * and sends 0 as the playlist load's maximum age.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList with a bound service may start track 0; updateList clears it
	 * after that one check.
	 */
	boolean needsPlaylistSync;
	private boolean retainingInstance;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private boolean refreshProgressPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices; it is private and only read here, so it
	 * keeps its default 0 and a row position equals a playlist index.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistTask playlistLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceConnected;
	/**
	 * bindRequested and cacheBindRequested mark a bind already issued, so onStart does not bind
	 * twice before the connection sets its connected flag; onStop unbinds when either flag of a
	 * pair is set.
	 */
	private boolean cacheBindRequested = false;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet read; onCreate fills it from ActivityHelper, and it is also used for the
	 * app title in share text.
	 */
	int themeId = -1;
	private PlayerType sourceType = PlayerType.STREAM;
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	boolean playbackStarted = false;
	/**
	 * Main-thread handler used by onPrepareDialog to post the item-only info runnable or the error
	 * runnable.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new Audio83071PlaybackConnection(this);
	private ServiceConnection audioCacheServiceConnection = new Audio83071CacheConnection(this);
	/**
	 * Started when playback pauses and stopped on preparing, playing, stopped, or onDestroy;
	 * stopTicker also makes the current-time view visible again.
	 */
	RepeatingTimer ticker = new RepeatingTimer(new Audio83071BlinkRunnable(this));
	/**
	 * Posted on the seek bar by updateSeekBar while playing.
	 */
	Runnable updateSeekBarRunnable = new Audio83071ProgressUpdater(this);

	/**
	 * Builds the "listening to" text for an item. With a title present, the album, artist and year
	 * follow in parentheses, comma-separated, and empty ones are skipped. A link item also gets
	 * its URI appended. For title "T", album "A", artist "B" and no year, the label is "T (A, B)".
	 * Without a title only the URI is used, and a null item gives an empty label. A non-empty
	 * label is passed through listening_to; an empty one gives "" so the caller falls back to the
	 * app title.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String albumName = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = false, hasArtist = false, hasYear = false;
				if (albumName != null && albumName.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				
				// The parentheses are added only when at least one of album, artist and year is
				// non-empty; a bare title stays as it is.
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += " (";
					// Only the first part present has no leading comma: with no album, artist "B"
					// and year "Y" give "T (B, Y)", and year "Y" alone gives "T (Y)".
					if (hasAlbum) {
						trackLabel += albumName;
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasArtist) {
						trackLabel += artist;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasYear) {
						trackLabel += year;
					}
					
					trackLabel += ")";
				}
				// The URI follows whatever was built, after one space: title "T" with no details
				// and URI "u" gives "T u".
				if (item.shouldShowUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			}
			else {
				// Only a title that is null or empty reaches this branch.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackLabel = item.getUri();
				}
				else {
					trackLabel = "";
				}
			}
		}

		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : ""; 
	}
	
	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound,
	 * passing the item, the playlist folder and the RingtoneManager type. Each precondition that
	 * fails ends in a long toast instead: external storage mounted, a playlist present, a valid
	 * index with an item, an item that is not a live stream, and telephony for TYPE_RINGTONE. The
	 * type must be one of the three RingtoneManager types, since getTypeLabel throws for any other
	 * value on the error paths.
	 */
	private void setRingtoneFromItem(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
						if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
	
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String typeLabel = getTypeLabel(type);
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG);
						toast.show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// Reached only for TYPE_RINGTONE on a device whose phone type is NONE;
						// hasTelephony counts a missing TelephonyManager as telephony present.
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					}
					else {					
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();			}
			}
			else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();			}
		}
		else {	
			String typeLabel = getTypeLabel(type);

			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, with millisToLive as its
	 * maximum-age extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to PlaylistManagerReceiver, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long millisToLive) {
		Intent intent =
			new Intent("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.action.LOAD",
				null, this,
				Audio83071_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
			PLAYLIST_FILENAME);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
			millisToLive);
		startService(intent);
	}
	
	/**
	 * Binds the current playlist to the list, creating the adapter on the first call and otherwise
	 * swapping the adapter's playlist. It then restores the saved scroll position from
	 * preferences. When needsPlaylistSync is set and a service is bound, it may start track 0. A
	 * null list view makes the whole call a no-op.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
					playlist, R.layout.audio_list_row_audio83071));
			}
			else {
				PlaylistAdapter adapter =
					(PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs =
				getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				// Values come from saveListPosition, which stores the first visible row and its
				// top in pixels: row 12 scrolled 30 px up was stored as 12 and -30 and is restored
				// by setSelectionFromTop(12, -30). Before anything is saved both default to 0, the
				// top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (needsPlaylistSync &&
				playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				
				boolean samePlaylist = playlist.isSamePlaylist(currentPlaylist);
				
				// An idle service always starts track 0; a prepared one starts over only when it
				// holds a different playlist, so a service already on this playlist keeps playing.
				if (audioService.isIdle() ||
					(audioService.isPrepared() && !samePlaylist)) {
					playTrack(0);
				}

				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Every order other than SHUFFLE shows the off icon; a layout without the indicator makes this
	 * a no-op.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
    	final ImageView indicatorView =
    		(ImageView)findViewById(R.id.indicator_shuffle);
    	if (indicatorView != null) {
    		Resources resources = getResources();
    		
   			switch (mode) {
   			case SEQUENTIAL:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
   			case SHUFFLE:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
    		default:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}		
	}
	
	/**
	 * Applies a play order to the activity's playlist and the service's playlist, shuffling each
	 * for SHUFFLE. It then updates the indicator, stores the mode name under PLAYLIST_MODE in
	 * AUDIO_PREFS and toasts a non-empty message. Missing playlists on either side are skipped.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = null;
		
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(mode);
			// The service copy is shuffled only when there is no local playlist or its order
			// differs from the freshly shuffled local one; when hasSameOrder finds them matching,
			// it is left as it is.
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);		
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their indicator icons; any other value shows the off
	 * icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
    	final ImageView indicatorView =
    		(ImageView)findViewById(R.id.indicator_repeat);
    	if (indicatorView != null) {
    		Resources resources = getResources();
    		
   			switch (mode) {
    		case OFF:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
   			case ALL_TRACKS:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    			indicatorView.setImageDrawable(resources.getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
    	}		
	}
	
	/**
	 * Pushes the repeat mode to the service and the local playlist, whichever exists, updates the
	 * indicator, stores the mode name under REPEAT_MODE and toasts a non-empty message. Unlike
	 * setPlaylistMode, no playlist order changes here.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast, created on first use and then reused, so successive mode messages replace the
	 * text of the same toast rather than making new ones.
	 */
	private Toast toast = null;
	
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
	 * Pause is visible only when isPlaying is true and the service's playlist is this activity's;
	 * in every other case play is visible. Both buttons are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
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
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
			new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Starts the track at index: it marks the index current locally and takes the item from the
	 * adapter, which requires an adapter to be set. With a service it hands over the playlist,
	 * resets with auto-play off, and sends the play action carrying EXTRA_TRACK_INDEX through
	 * startService. If the service is not connected it also binds with the same intent. Once
	 * connected, updateSeekBar runs straight away. Without a service only the local index changes.
	 */
	void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem =
			(AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(),
											null,
											this,
											audioService.getClass());
				intent.putExtra(EXTRA_TRACK_INDEX, index);
				startService(intent);
				
	        	// Clearing the cached title view makes the next updateSeekBar call setTrackTitle
	        	// with the service's now-playing text for the new track.
	        	trackTitleView = null;
	        	
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE); 
				}
				else {
					updateSeekBar();
				}
			}				
		}
	}

	/**
	 * Hands a freshly loaded or expanded playlist to the service while keeping its place. If the
	 * service already has a playlist that is not identical to the activity's playlist, newPlaylist
	 * must be the same playlist as it, or the method returns and leaves the service untouched.
	 * Otherwise the current index is carried over. The service's playback state is copied into
	 * newPlaylist, and the service then receives it and is reset. A service with no playlist
	 * simply receives newPlaylist.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// The callers store newPlaylist in the activity's playlist field before calling,
				// so an identical service playlist skips the index mapping.
				if (!audioPlaylist.isIdentical(playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int playlistTrack = audioPlaylist.getCurrentIndex();
					// The service's own index is used only if it points, in newPlaylist, at the
					// item the service is actually on. Otherwise the current item is looked up in
					// newPlaylist, first as an item and then by URI, and -1 means it was not found.
					if (playlistTrack == -1 ||
						!AudioItem.isSameItem(newPlaylist.getItem(playlistTrack),
							audioService.getCurrentItem())) {
					
						AudioItem item = audioService.getCurrentItem();
						playlistTrack = -1;
						if (item != null) {
							playlistTrack = newPlaylist.indexOf(item);
							if (playlistTrack == -1) {
								String uri = item.getUri();
								playlistTrack =
									newPlaylist.indexOfUri(uri);
							}
						}
					}

					// Example: the service is on index 4 with item X, but index 4 of newPlaylist
					// holds Y, so X is searched. Found at 6, newPlaylist's current index becomes
					// 6; found neither as an item nor by URI, the -1 fails isValidIndex and
					// newPlaylist keeps its own index.
					if (newPlaylist.isValidIndex(playlistTrack)) {
						newPlaylist.setCurrentIndex(playlistTrack);
					}
				}
								
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeLabel;
	}
	
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is kept even without a view, so onSaveInstanceState can save it and
	 * AudioServiceReceiver can compare it with the "no track" text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Rebuilds the playlist through the playlist manager service. The builder's result, with the
	 * stored modes and this class as owner, is set as the manager's current playlist. The EXPAND
	 * intent then carries the four track resource-array ids and asks for a save afterwards. The
	 * refresh action shows progress until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or
	 * an ERROR_EXPANDING status. When the builder returns null, a toast appears and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		
		Intent intent =
			new Intent("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio83071_PlaylistManager.class);
		
		Playlist newPlaylist =
					new PlaylistExpander(this).
				setPath(PLAYLIST_FOLDER).
				setSource(PlaylistSource.AUTOMATIC).
				setPlayOrder(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				setOwner(getClass().getName()).
				build();
		if (newPlaylist != null) {
			
			Audio83071_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio83071_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio83071_track_titles);
			intent.putExtra(
				"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio83071_track_descriptions);
			intent.putExtra(
				"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio83071_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(intent);
			
			showRefreshProgress();
		}
		else {
			// Couldn't expand playlist
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * Reads the stored repeat mode, defaulting to OFF when none is stored; the playlist, service
	 * and OFF fallbacks are reached only when the preferences object is null. A stored name that
	 * matches no constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode retval = null;
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			String modeText = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
		
			retval = RepeatMode.valueOf(modeText);
		}
		
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					retval = audioService.getRepeatMode();
				}
				else {
					retval = RepeatMode.OFF;
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Same scheme as getRepeatMode for the play order, with SEQUENTIAL as the default for an unset
	 * value.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder retval = null;
		
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			String modeText = prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
		
			retval = PlayOrder.valueOf(modeText);
		}
		
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					retval = audioService.getPlayOrder();
				}
				else {
					retval = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Stores the first visible row and its top offset for updateList. With a playlist, it also
	 * stores the playback state name and the current index. An empty list has no child view, so
	 * its offset is saved as 0. Called from onPause and before a refresh.
	 */
	private void saveListPosition() {
		int listIndex =
			getListView().getFirstVisiblePosition();
		View firstView =
			getListView().getChildAt(0);
		int listTop = firstView == null ? 0 : firstView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop );
				if (playlist != null) {
					PlaybackState playbackState =
						playlist.getState();
					editor.putString(PLAYER_STATE,
						playbackState.name());
					editor.putInt(CURRENT_TRACK,
						playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
	
	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		// The previous sync task is cancelled first, so only the newest one can still report back.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new Audio83071CacheSyncTask();
		pendingTask.activity = this;
		pendingTask.execute();
	}
	
	/**
	 * True only when a service is bound, the activity has a playlist, and the service's playlist
	 * is the same playlist; the controls and every broadcast handled in AudioServiceReceiver
	 * depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Needs the time view as well, because stopping also forces that view visible, whatever state
	 * the ticker left it in.
	 */
	private void stopTicker() {
		if (ticker != null && currentTimeView != null) {
			ticker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(
			Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds the share text. While the service is prepared, it uses the now-playing text, unless
	 * empty or the "no track" placeholder, plus the URI for items that show it. Otherwise, with a
	 * current index, it uses buildTrackLabel on the playlist's current item. An empty result falls
	 * back to "listening to" with the app title.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
				!title.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}
	
	/**
	 * The refresh item exists only after onCreateOptionsMenu has run; until then the request is
	 * kept in refreshProgressPending and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);		
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Re-finds the seek bar when onStop has cleared it, then shows position 0 and "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu does
	 * not start the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);		
		}
		refreshProgressPending = false;
	}		
	
	/**
	 * Brings the control strip in line with the service. The seek bar is enabled only while the
	 * service plays this playlist. Once prepared, it takes the track duration as its maximum and
	 * shows position and total time, with "0:00" for -1. It also sets the title if the view is not
	 * cached, and restarts the one-second progress loop while playing. The user-seek listener and
	 * play/pause buttons are updated in either case. Otherwise the seek bar is just disabled.
	 */
	final void updateSeekBar() {
		// Looked up afresh each time because onStop sets seekBar to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if (audioService != null && isPlayingPlaylist()) {
	        	seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
		        	
		        	int position = audioService.getPosition();
		        	if (position != -1) {
		        		seekBar.setProgress(position);
		        		setCurrentTimeText(TimeFormatter.format(position));
		        	}
		        	else {
		        		seekBar.setProgress(0);
		        		setCurrentTimeText("0:00");
		        	}
		        	
		        	int total = audioService.getDuration();
		        	if (total != -1) {
		        		setTotalTimeText(TimeFormatter.format(total));
		        	}
		        	else {
		        		setTotalTimeText("0:00");
		        	}
					if (audioService.isPlaying()) {
						// Removing the pending runnable first keeps one update loop, so repeated
						// calls do not stack several once-a-second chains.
						seekBar.removeCallbacks(updateSeekBarRunnable);
						seekBar.postDelayed(updateSeekBarRunnable,
											1000L);
			        }

				}
				else {
					// Before the service is prepared there is no duration, so progress simply
					// returns to 0.
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new Audio83071SeekBarListener(this));
	        	
	        	updatePlayPauseButtons(audioService.isPlaying());
	        }			
	        else {
	        	seekBar.setEnabled(false);
	        }
		}
	}

	/**
	 * The playlist travels to the manager through its static current-playlist field, not the
	 * intent, so the field is set before the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.action.SAVE",
			null, this, Audio83071_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
			PLAYLIST_FILENAME);
		Audio83071_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	void startTicker() {
		if (ticker != null) {
			ticker.start();
		}
	}
	
	/**
	 * Both indicators follow the stored preference modes rather than the playlist objects.
	 */
	void refreshIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Mirrors broadcasts from the audio service into this activity's controls. Every action is
	 * ignored unless isPlayingPlaylist is true, so playback of another playlist never changes this
	 * screen.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio83071 activity;

        public AudioServiceReceiver(Audio83071 activity2) {
			activity = activity2;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (activity.isPlayingPlaylist()) {
				if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
					String stateString =
						intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
					int playerType =
						intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
	
					switch (PlaybackState.valueOf(stateString)) {
	    			// Preparing puts the new track's title up, shows the pause button, stops the
	    			// ticker and resets the position to 0:00.
	    			case Preparing:
	    				if (activity.audioService != null) {
	    					activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    				}
	    				activity.updatePlayPauseButtons(true);
	    				activity.stopTicker();
	    				if (activity.seekBar != null) {
	    					activity.seekBar.setProgress(0);        		
	    				}
	            		activity.setCurrentTimeText("0:00");
	    				break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTicker();
						// A stop keeps an empty or "no track" title; any other title is cleared.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
	        				; 
						}
						else {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTicker();
						break;
					// Only Paused starts the ticker; Preparing, Stopped and Playing stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTicker();
						break;
					default:
						break;
					}
					
	                // Each state broadcast, whatever the state, also redraws the list rows.
	                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    			if (adapter != null) adapter.notifyDataSetChanged();
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPosition =
							intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String statusText = intent.getStringExtra(
						"com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
					// An empty text becomes "no track". A real title is blanked instead when the
					// service is stopped and the screen already shows some title other than "no
					// track".
					if (statusText == null ||
						statusText.length() == 0) {
						statusText = activity.getString(R.string.no_track); 
					}
			        else
			        {
					    if (activity.audioService != null &&
					        activity.audioService.getState() == PlaybackState.Stopped &&
        	    			activity.statusText != null &&
        	    			!activity.statusText.equals(activity.getString(R.string.no_track))) {
        	    				statusText = ""; 
					    }
					}
					
					activity.setTrackTitle(statusText);
	            }
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
					
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
					String text = intent.getStringExtra(
						"com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
					if (text != null) {
						activity.setTrackTitle(text);
					}
				}
			}
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		
        Audio83071 activity;
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
	
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio83071 activity;

		public SetRingtoneReceiver(Audio83071 activity2) {
			activity = activity2;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Completes the load and expand requests sent by loadPlaylist and expandPlaylist. On success
	 * it takes the manager's static current playlist, applies the stored repeat and shuffle modes,
	 * and passes it to applyPlaylist. It then rebinds the list and refreshes the indicators.
	 * PLAYLIST_NOT_LOADED starts an expansion, and an expansion error only hides the refresh
	 * spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio83071 activity;

		public PlaylistManagerReceiver(Audio83071 activity2) {
			activity = activity2;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Update audio service with loaded playlist

				boolean syncPlaylist = false;

				// syncPlaylist is decided before activity.playlist is replaced, so it compares the
				// service with the old playlist: a service with no playlist, or with this one, is
				// switched to the new playlist further down.
				if (activity.audioService != null) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();

					if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
						syncPlaylist = true;
					}
				}
				
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				
				Playlist newPlaylist = Audio83071_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					
					activity.applyPlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					
					activity.refreshIndicators();
					
					// Save new playlist
					activity.savePlaylist();

					if (syncPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}

					activity.updateSeekBar();
					
					// A paused service on this playlist gets its ticker started here, since the
					// ticker otherwise starts only when a Paused state broadcast arrives.
					boolean paused = (activity.audioService != null &&
										activity.isPlayingPlaylist() &&
										activity.audioService.getState() == PlaybackState.Paused); 
					if (paused) {
						activity.startTicker();
					}
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or unusable saved file leads to a fresh build from the resource
				// arrays.
				activity.expandPlaylist();
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Update audio service with refreshed playlist

				boolean syncPlaylist = false;
				if (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				// Audio service does not have a playlist or it has this playlist
					syncPlaylist = true;
				}
				
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				
				Playlist newPlaylist = Audio83071_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					
					activity.applyPlaylist(activity.playlist);
					activity.updateList(activity.getListView());

					activity.refreshIndicators();
					
					if (syncPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
				}

				// The spinner is hidden even when the manager returned no playlist, because the
				// expansion has ended either way.
				activity.hideRefreshProgress();
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do when the playlist has been saved
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString =
					intent.getStringExtra(
						"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status =
						PlaylistStatus.valueOf(statusString);
					// Only an expansion failure stops the spinner; every other status is ignored.
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Checks the submenu entries that match the stored modes each time the menu is prepared; any
	 * order other than SEQUENTIAL checks "shuffle on", and an unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Highlight the current repeat mode and shuffle mode
		
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				int checkedItem =
					playOrder == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;

				MenuItem shuffleModeItem =
					shuffleMenu.findItem(checkedItem);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedItem;
				switch (repeatMode) {
				case OFF:
				default:
					checkedItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedItem = R.id.repeat_mode_all;
					break;
				}

				MenuItem repeatModeItem =
					repeatMenu.findItem(checkedItem);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Creates each managed dialog for its id; per-show content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG: {
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill its
				// fields and onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio83071DismissClickListener(this))
					.setOnCancelListener(new Audio83071DismissCancelListener(this))
					.create();
				break;
			}
			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio83071LoadCancelListener(this));
				break;
			}
			default:
			    dialog = super.onCreateDialog(id);
			    break;
		}

		return dialog;
	}

	/**
	 * For TRACK_INFO_DIALOG it fills the title, or a "no title" text, and shows artist, album,
	 * year, stream text and description with their headings and divider lines only when non-empty.
	 * For PROGRESS_DIALOG it starts the metadata task for pendingTrackInfoItem and stores it in
	 * trackInfoTask. Live streams get a remote stream query on their URI, assets get a tag read of
	 * the opened asset file, and other items get a tag read on their URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case TRACK_INFO_DIALOG: {
				// Without showingTrackInfo the view is left as it is.
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
					else {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
					else {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
					else {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
					else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoExtra == null || trackInfoExtra.length() <= 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					}
					else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoExtra);
							textView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Audio83071ScrollRunnable(this, scrollView));
							}
						}
					}
				}
				break;
			}
			case PROGRESS_DIALOG: {
				AudioItem item = pendingTrackInfoItem;
				if (item != null) {
					// Each branch pairs a task with a callback bound to the same item, so the
					// result is shown for the row that was chosen.
					if (item.getType().isLiveStream()) {
						pendingTrackInfoItem = item;
						Audio83071StreamMetadataCallback streamListener = new Audio83071StreamMetadataCallback(this, item);
						RemoteInfoTask streamTask = new RemoteInfoTask(streamListener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{item.getUri()});
					}
					else {
						pendingTrackInfoItem = item;
						Audio83071TrackInfoCallback listener = new Audio83071TrackInfoCallback(this, item);
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							trackInfoTask = assetTask;
							try {
								String fileName = item.getUri();
								String folder = (playlist != null) ? playlist.getFolder() : null;
								// Assets are opened relative to the playlist folder: folder "f"
								// and URI "a.mp3" give "f/a.mp3". A null or empty folder, or no
								// playlist yet, uses the URI alone.
								String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							}
							catch (IOException e) {
								// When the asset cannot be opened, the pending task and item are
								// cleared and Audio83071TrackInfoRunnable is posted for this item,
								// so the dialog flow still continues.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (uiHandler != null) {
									uiHandler.post(new Audio83071TrackInfoRunnable(this, item));
								}
							}
						}
						else {
							MetadataExtractTask fileTask = new MetadataExtractTask(listener);
							trackInfoTask = fileTask;
							fileTask.execute(new String[]{item.getUri()});
						}
					}
				}
				else if (uiHandler != null) {
					// With no pending item nothing is fetched; Audio83071TrackInfoErrorToast is
					// posted instead.
					uiHandler.post(new Audio83071TrackInfoErrorToast(this));
				}
				break;
			}
		}
	}

	/**
	 * Shuffle choices change the mode but leave handled false, so they still reach ActivityHelper
	 * and the superclass. Repeat choices count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent =
						new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
				if (playlist != null && isPlayingPlaylist()) {
					currentIndex = audioService.getPlaylist().getCurrentIndex();
				}
				// A service playing this playlist selects its current track's row; without one,
				// the "no current track" toast.
				if (currentIndex != -1) {
					getListView().setSelection(currentIndex - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}


		// Unhandled items go to ActivityHelper first and to the superclass only if that declines
		// too.
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint() {
		// Playback keeps running when the user leaves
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
	 * Sets up the layout, the control listeners, the action bar and the list's context menu. It
	 * then restores the dialog, status and refresh fields saved by onSaveInstanceState, and
	 * obtains the playlist. If the manager is idle, an expandable playlist is loaded
	 * asynchronously with the refresh action enabled, while a fixed one is built from the resource
	 * arrays and shown at once. If the manager is busy, only the refresh flags and spinner are set
	 * up, and its broadcast completes the work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// With setInflatedId(View.NO_ID) the inflated controls keep the id of their own layout
		// root instead of taking the stub's.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) inflatedView.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {}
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
		
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}
		
		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still running counts as showing track info for the max-age choice
			// below.
			showTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoExtra = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsPlaylistSync = false;
		
		if (!Audio83071_PlaylistManager.isLoadingOrExpanding(this)) {
			
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83071_track_types,
					R.array.Audio83071_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// The maximum age sent is 0 while track info is shown or being fetched, and
				// ONE_DAY otherwise.
				long millisToLive =
					(showingTrackInfo || showTrackInfo) ? 0 : ONE_DAY;
				loadPlaylist(millisToLive);
			}
			else {
				playlist = new PlaylistExpander(this).
					setPath(PLAYLIST_FOLDER).
					setTracks(this,
						R.array.Audio83071_track_files,
						R.array.Audio83071_track_titles,
						R.array.Audio83071_track_descriptions,
						R.array.Audio83071_track_types).
					setSource(PlaylistSource.AUTOMATIC).
					setPlayOrder(getPlaylistMode()).
					setRepeatMode(getRepeatMode()).
					setOwner(getClass().getName()).
					build();
				updateList(listView);
			}
		}
		else {
			// After recreation the expandability flag was already restored from the bundle; only a
			// fresh start checks the resources again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83071_track_types,
						R.array.Audio83071_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio83071_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		
		ScreenHelper.applyTo(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	
	/**
	 * Sets the share provider's intent from the state at menu creation; it is not updated
	 * afterwards. It then appends the default menu. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			MenuItem item =
				menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = 
		    		(ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshProgressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
				
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch, clears the pending item, stops the ticker and drops the
	 * service and frosting view references; unbinding and unregistering are done in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackInfoItem = null;
		
		if (ticker != null) {
			ticker.stop();
		}
		
		audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A row position plus listOffset gives the playlist index, and a tap on any non-negative index
	 * starts that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedPosition = listOffset + position;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * For an expandable playlist, the manager's last status decides: after an expansion the
	 * playlist is expanded again, after a save it is reloaded with ONE_DAY as its maximum age, and
	 * any other status leaves it alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status =
				Audio83071_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	/**
	 * The list state is kept until onResume, which applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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

	/**
	 * Saves the list state and all track-info fields so onCreate can redisplay the dialog or
	 * restart the fetch after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info is showing and its scroll view exists;
		// otherwise onCreate reads the default 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollViewView != null) {
					trackInfoScrollY = scrollViewView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoExtra);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services unless they are already bound or a bind is pending, and
	 * registers the three receivers if they are not registered yet. Each receiver has a matching
	 * unregister in onStop, which sets its field to null so the next onStart registers it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
	    ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getPlayerType(this);
		
		boolean serviceBound = serviceConnected || bindRequested;
		if (!serviceBound) {
			bindRequested = true;

			Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE); 
		}
		if (!cacheServiceConnected && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
	    	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
	    	
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
        }
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83071.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Until the service connects audioService is null, so this only disables the seek bar.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache-sync task, unbinds both services and unregisters the receivers. Cached seek bar and
	 * title views are dropped so they are looked up again, and the refresh spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable &&
			!Audio83071_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// A bind that was requested but has not connected yet is unbound too, since bindService
		// already registered the connection.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceConnected || cacheBindRequested) {
			unbindService(audioCacheServiceConnection);
			cacheServiceConnected = false;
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
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	/**
	 * The list position is saved each time the activity pauses, so updateList can restore it
	 * later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		saveListPosition();
		
		retainingInstance = false;
	}
	
	/**
	 * Handles the control strip. Play hands the activity's playlist to the service, resets it and
	 * starts the playlist's current index, or 0 without a playlist; pause and stop only send their
	 * action. Previous and next go to the service only when it plays this playlist, and otherwise
	 * move the local current index and redraw the rows. The shuffle box toggles between SEQUENTIAL
	 * and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with
	 * a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					
					Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent =
						new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent =
						new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				// With isPlayingPlaylist true the service is known to be non-null here.
				boolean playingPlayList = isPlayingPlaylist();
				if (playingPlayList) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						
        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    	    			if (adapter != null) adapter.notifyDataSetChanged();
					}
					else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if (viewId == R.id.next) {
				boolean playingPlayList = isPlayingPlaylist();
				if (playingPlayList) {
					Intent intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						
        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    	    			if (adapter != null) adapter.notifyDataSetChanged();
					}
					else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Example: ONE_TRACK moves to ALL_TRACKS with the "repeating all songs" toast.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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

	/**
	 * Offers actions for a long-pressed row that maps to a valid playlist index. Track info is
	 * added only when the item exists, ringtone only with telephony, and notification, alarm and
	 * share as their flags allow.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// The menu items created below carry info.position, the raw row, as their item id;
		// onContextItemSelected adds listOffset again.
		int adjustedPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem audioItem =
				playlist.getItem(adjustedPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(SHOW_TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);						
			}
			
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(SET_RINGTONE_GROUP, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(SET_NOTIFICATION_GROUP, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(SET_ALARM_GROUP, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(SHARE_GROUP, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the menu item's group, turning its id back into a playlist index with
	 * listOffset. Known groups count as handled; unknown groups, and items whose id is -1, go to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		int itemId = item.getItemId();
		
		// An id of -1 carries no row position, so it is passed on unhandled.
		if (itemId != -1) {
			int adjustedPosition = listOffset + itemId;
			switch (item.getGroupId()) {
			case SET_RINGTONE_GROUP:
				if (ringtoneMenuEnabled) {
					setRingtoneFromItem(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_GROUP:
				if (notificationMenuEnabled) {
					setRingtoneFromItem(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_GROUP:
				if (alarmMenuEnabled) {
					setRingtoneFromItem(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_GROUP: {
				if (shareMenuEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjustedPosition);
						
						if (audioItem != null) {
							String trackLabel = buildTrackLabel(audioItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						}
						else {
							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							toast.show();
						}
					}
					else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
										
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Only stores the item and shows the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case SHOW_TRACK_INFO_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case CACHE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					
					if (audioItem != null && audioItem.isDownloadable() &&
						!audioItem.getType().isLiveStream()) {
						// With a bound cache service the download is requested directly; otherwise
						// a DOWNLOAD intent starts the service with the URI. The last download
						// argument matches the AUTOPLAY extra: true in this group, false in
						// CACHE_OFFLINE_GROUP.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							Intent intent =
								new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CACHE_OFFLINE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					
					if (audioItem != null && audioItem.isDownloadable() &&
						!audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							Intent intent =
								new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_CACHE_GROUP:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY_FROM_HERE_GROUP:
				playTrack(adjustedPosition);
				break;
			case PLAY_FROM_START_GROUP:
				playTrack(adjustedPosition);
				break;
			// Pause and stop act only when this row is the current track of the playlist the
			// service is playing; any other row is ignored.
			case PAUSE_GROUP:
				if (audioService != null && playlist != null) {
					Playlist currentPlaylist =
						audioService.getPlaylist(); 
					if (playlist.isSamePlaylist(currentPlaylist)) {
						if (playlist.isCurrentIndex(adjustedPosition)) {
							audioService.reset();
							audioService.setAutoPlay(false);
							
							Intent intent = new Intent(audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case STOP_GROUP:
				if (audioService != null && playlist != null) {
					Playlist currentPlaylist =
						audioService.getPlaylist(); 
					if (playlist.isSamePlaylist(currentPlaylist)) {
						if (playlist.isCurrentIndex(adjustedPosition)) {
							audioService.reset();
							audioService.setAutoPlay(false);
							
							Intent intent = new Intent(audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			// On the service's current track this also seeks the player to 0. Any other row only
			// has its stored progress zeroed in the cache service. The rows are redrawn only when
			// something was reset.
			case RESET_POSITION_GROUP:
				if (audioService != null && playlist != null) {
					boolean reset;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(adjustedPosition)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(adjustedPosition), 0);
						}
						reset = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(adjustedPosition), 0);
						reset = true;
					}
					else {
						reset = false;
					}
					
					if (reset) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			// The cached file is deleted through the bound cache service or, without one, through
			// a DELETE intent carrying the URI.
			case DELETE_FILE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}
						else {
							Intent intent =
								new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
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
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
}
