/*
 * Shows one audio playlist as a list and drives its playback through a bound playback service and
 * a bound cache service. onCreate either builds the playlist from resource arrays or asks the
 * playlist manager service to load or expand it, and PlaylistManagerReceiver later installs the
 * result into the playlist field, the adapter and the service. onStart binds both services and
 * registers three receivers, and onStop undoes each step. Clicks, context menu picks and menu
 * items reach the player as start intents, and AudioServiceReceiver keeps the seek bar, times,
 * title and buttons in step, but only while the service holds this playlist.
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
import android.content.SharedPreferences.Editor;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio83063 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds the about, track info and progress
	 * dialogs from these, and onPrepareDialog fills in the last two each time they are shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PROGRESS = 3;

	/**
	 * Read only in onPrepareDialog, where it decides whether a failure to open an asset prints its
	 * stack trace.
	 */
	private static final boolean debugEnabled = true;
	/**
	 * Static, so every instance shares one helper; onCreate asks it whether the action bar home
	 * button should act as up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * At most one sync task is kept. refreshViews cancels the previous one before starting a new
	 * one, and onStop cancels it and clears the field.
	 */
	private CacheSyncTask cacheSyncTask;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the track resource arrays describe a playlist that must be loaded or expanded by
	 * the playlist manager rather than built in place. It gates the reload in onRestart and the
	 * save in onStop, and it is kept across recreation through the saved state.
	 */
	private boolean playlistExpandable;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView coverImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * These flags gate which context menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on a pick; shareActionEnabled decides between wiring the action
	 * bar share provider and removing the share item.
	 */
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Set when a spinner was requested before the refresh action item existed. onCreateOptionsMenu
	 * replays the request once it finds the item, and the flag survives recreation under
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh item is kept in the options menu; when false, onCreateOptionsMenu
	 * removes it and refreshItem stays null.
	 */
	private boolean refreshPending;
	private MenuItem refreshItem;
	private final Handler handler = new Handler();
	private Toast toast = null;
	/**
	 * List scroll state taken in onSaveInstanceState and restored in onRestoreInstanceState, then
	 * applied once in onResume and cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	boolean serviceStarted;
	/**
	 * The bind flags stop onStart from binding twice. onStop unbinds when either the bound flag or
	 * the matching requested flag is set, so a bind that has not yet connected is also released,
	 * and it then clears both flags.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	private boolean cacheBindRequested = false;
	private boolean serviceBindRequested = false;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	/**
	 * Display rotation captured at the end of onCreate; -1 until then or when no display is
	 * returned.
	 */
	private int rotation = -1;
	private View trackInfoView;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	PlaylistTask playlistTask;
	/**
	 * Added to a list row position to get a playlist index, and subtracted again when the current
	 * track is selected in the list; the row ids in the context menu carry the row position, not
	 * the index.
	 */
	private int playlistOffset;
	/**
	 * -1 means the theme has not been resolved; onCreate resolves it once, and the action bar, app
	 * title and share fallback text all use it.
	 */
	int currentTheme = -1;

	private ServiceConnection audioServiceConnection = new Audio83063AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio83063CacheServiceConnection(this);

	/**
	 * Mirrors the last text passed to setTrackTitle, even when the view is missing. It is saved in
	 * the instance state and compared with the no_track string by AudioServiceReceiver.
	 */
	String statusText;
	/**
	 * The running track info task, stored so the progress dialog's cancel listener and onDestroy
	 * can stop it.
	 */
	Cancelable trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. It is saved under GettingTrackInfo, so a recreated
	 * activity knows a fetch was under way and forces a fresh playlist load.
	 */
	AudioItem pendingItem;
	/**
	 * onCreate clears this; when it is true, updateList may start track 0 once, then clears it.
	 */
	boolean pendingSelection;
	/**
	 * Track info strings filled by the info callbacks, saved and restored across recreation, and
	 * read by onPrepareDialog to fill the dialog; trackInfoScrollY is the dialog's scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean unusedFlag = false;
	/**
	 * Started when playback pauses, and stopped on the Preparing, Playing and Stopped states and
	 * in onDestroy.
	 */
	RepeatingTimer progressTimer = new RepeatingTimer(new Audio83063BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead while the service is playing; refreshPlaybackState
	 * removes any queued copy before posting a new one.
	 */
	Runnable progressUpdater = new Audio83063ProgressUpdater(this);

	/**
	 * Builds the share line for one item. Album "A" with title "T", artist "R" and author "W"
	 * gives "A (T, R, W)". With only the author set it gives "A (W)", and with no album it gives
	 * just the URI. A non-empty result is wrapped in the listening_to string; an empty one gives ""
	 * so the caller falls back to the app title.
	 */
	private String buildTrackDescription(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			String albumTitle = item.getTitle();
			if (albumTitle != null && albumTitle.length() > 0) {
				// The head of the line is getTitle(); the parentheses take getArtist(), getAlbum()
				// and getYear() in that order, skipping empty ones. For example title "G", an
				// empty artist, album "B" and year "Y" give "G (B, Y)".
				String trackTitle = item.getArtist();
				String trackArtist = item.getAlbum();
				String trackAuthor = item.getYear();
				boolean hasTrackTitle = trackTitle != null && trackTitle.length() > 0;
				boolean hasTrackArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasTrackAuthor = trackAuthor != null && trackAuthor.length() > 0;
				trackDescription = albumTitle;
				// The parentheses are added only when at least one of the three parts is
				// non-empty, so title "G" alone stays "G".
				if (hasTrackTitle || hasTrackArtist || hasTrackAuthor) {
					trackDescription += " (";
					if (hasTrackTitle) {
						trackDescription += trackTitle;
						if (hasTrackArtist) {
							trackDescription += ", " + trackArtist;
						}
						if (hasTrackAuthor) {
							trackDescription += ", " + trackAuthor;
						}
					}
					else if (hasTrackArtist) {
						trackDescription += trackArtist;
						if (hasTrackAuthor) {
							trackDescription += ", " + trackAuthor;
						}
					}
					else if (hasTrackAuthor) {
						trackDescription += trackAuthor;
					}
					trackDescription += ")";
				}
				// The URI is appended after a space when the item asks for it, so "G (B)" with URI
				// "u" becomes "G (B) u".
				if (item.shouldShowUri()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription += item.getUri();
				}
			}
			else {
				// With no title, the URI alone is used; a null or empty URI leaves the result
				// empty.
				String trackId = item.getUri();
				if (trackId != null && trackId.length() > 0) {
					trackDescription = item.getUri();
				}
			}
		}
		// Only a non-empty description is wrapped in the listening_to format; callers test for the
		// empty string and supply the app title themselves.
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid and that the item is not a live stream; each failed check shows a long toast
	 * instead. A ringtone (but not a notification or alarm sound) is also refused when
	 * hasPhoneService reports no phone. Success only starts SetRingtoneService with the item, the
	 * playlist folder and the type; its outcome comes back as a broadcast.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		boolean external = Environment.MEDIA_MOUNTED.equals(storageState);
		if (external) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getTypeName throws IllegalArgumentException for anything but the three
						// RingtoneManager types, so ringtoneType must be one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						// The WiFi toast is only reached for TYPE_RINGTONE on a device without a
						// phone.
						if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action on the saved JSON file, passing maxAge in
	 * milliseconds under MAX_AGE_MILLISECS. The result arrives later as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast, which PlaylistManagerReceiver handles.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.action.LOAD", null, this, Audio83063_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83063_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so any adapter
	 * already set must be a PlaylistAdapter or the cast fails. A null listView makes the call do
	 * nothing.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83063);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the row index and pixel offset written by saveListState to the activity's
			// own preferences; both default to 0, which scrolls to the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// When the service asks for autoplay, or it is idle and holds a different playlist,
			// track 0 starts. The flag is cleared either way, so this runs at most once per
			// pending selection.
			if (pendingSelection && playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				boolean playingThisPlaylist = playlist.isSamePlaylist(serviceList);
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !playingThisPlaylist)) {
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}

	void setShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicatorView != null) {
			// Any order other than SHUFFLE shows the off drawable.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity playlist first and then to the service playlist, and
	 * shuffles each when SHUFFLE is chosen. When the service list already has the same order as
	 * the freshly shuffled activity list, it is not reshuffled, so the two stay aligned; with no
	 * activity playlist the service list is always reshuffled.
	 */
	private void setPlayOrder(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean listChanged = true;
				if (playlist != null) {
					listChanged = !serviceList.hasSameOrder(playlist);
				}
				if (listChanged) {
					serviceList.shuffle();
				}
			}
		}
		setShuffleIndicator(playOrder);
		// Stored as the enum name under PLAYLIST_MODE in the preferences file that getPlayOrder
		// reads first, so the choice survives restarts. commit writes synchronously.
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// A null or empty message skips the toast; the options menu path passes null.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void setRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicatorView != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity playlist when each exists, updates the
	 * indicator and stores the enum name under REPEAT_MODE, which getRepeatMode reads back first.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		setRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses a single Toast object, updating its text on each call instead of creating a new toast
	 * per message.
	 */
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
	 * The requested state is overridden to not playing unless the service holds this playlist, so
	 * playback of another playlist never shows the pause button here. Both buttons are looked up
	 * lazily and cached; exactly one of them ends up visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for the given uri.
	boolean isCached(String uri) {
		// A null or empty uri returns false before getFilePath is called, and so does an unbound
		// cache service.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the playlist's current index, then reads the item from the adapter, so trackIndex must
	 * lie within the adapter's range. Nothing is started while audioService is null.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				// The service gets this playlist, is reset with autoplay off, and is then started
				// with its own play action and the track index as an extra.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
				startService(startIntent);
				// Clearing the cached title view makes the next refreshPlaybackState fetch the now
				// playing text afresh for the new track.
				trackTitleView = null;
				// When not bound, the same start intent is used to bind; when bound, the UI
				// refreshes at once.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					refreshPlaybackState();
				}
			}
		}
	}

	/**
	 * Hands a freshly loaded or expanded playlist to the service while keeping the service's
	 * place. A service with no playlist just receives the new one. If the service holds this
	 * activity's playlist object, the new list only copies the service state. If it holds a
	 * different object of the same playlist, the current index is carried over; a different
	 * playlist returns early and leaves the service untouched.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				if (!serviceList.isIdentical(playlist)) {
					if (serviceList.isSamePlaylist(newPlaylist)) {
						// For example, the service is at index 3 but the new list holds that item
						// at 5: the check at index 3 fails, indexOf finds 5, and 5 becomes
						// current. If the item is not found and its URI is not found either, -1 is
						// invalid and the new list keeps its own index.
						int trackIndex = serviceList.getCurrentIndex();
						boolean currentItemIsValid = newPlaylist.isValidIndex(trackIndex) && AudioItem.isSameItem(newPlaylist.getItem(trackIndex), audioService.getCurrentItem());
						if (!currentItemIsValid) {
							AudioItem currentItem = null;
							currentItem = audioService.getCurrentItem();
							if (currentItem != null) {
								trackIndex = newPlaylist.indexOf(currentItem);
								if (trackIndex == -1) {
									trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
								}
							}
							else {
								trackIndex = -1;
							}
						}
						if (newPlaylist.isValidIndex(trackIndex)) {
							newPlaylist.setCurrentIndex(trackIndex);
						}
					}
					else {
						return; 
					}
				}
				// Copies the service's playback state so the list shows the right playing marker
				// before the service is reset onto the new list.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	private void setTimeTotal(String timeString) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setTimeCurrent(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so the text is kept for onSaveInstanceState
	 * even while the view is missing.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds the playlist from its path with the saved order and repeat mode, publishes it through
	 * the manager's static current playlist, then starts the EXPAND action with the four track
	 * resource arrays and SAVE_AFTER_EXPANDING set. The finished list arrives as a
	 * PLAYLIST_EXPANDED broadcast. If build returns null, a toast is shown and the list is redrawn
	 * with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83063_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander.setPath("Audio83063/playlist_513004_530702_83063").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			Audio83063_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83063_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83063_track_titles);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83063_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83063_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83063_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	/**
	 * The saved preference wins, with OFF when the key is absent. RepeatMode.valueOf throws
	 * IllegalArgumentException for a stored name that is not a constant. The playlist, service and
	 * OFF fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL; the
	 * playlist, service and SEQUENTIAL fallbacks run only when there are no preferences.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Saves the first visible row and the top offset of its view (0 when the list has no children)
	 * for updateList to restore, plus the playlist's state name and current index. These go to the
	 * activity-private file from getPreferences, not to the file holding the mode settings.
	 */
	private void saveListState() {
		int firstVisible = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int top = (item == null) ? 0 : item.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False when either the service or the playlist is absent, so a true result also guarantees
	 * audioService is non-null; the prev and next clicks rely on that before using the service.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlayingThisPlaylist = false;
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			isPlayingThisPlaylist = playlist.isSamePlaylist(serviceList);
		}
		return isPlayingThisPlaylist;
	}

	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		// The previous task is cancelled with interruption before a new one starts, so only the
		// latest sync can redraw the list.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.owner = this;
		cacheSyncTask.execute();
	}

	/**
	 * A missing TelephonyManager counts as having a phone, so only a device that reports
	 * PHONE_TYPE_NONE is treated as lacking one.
	 */
	private boolean hasPhoneService() {
		boolean hasService = false;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				hasService = true;
			}
		}
		else {
			hasService = true;
		}
		return hasService;
	}
	
	/**
	 * Builds the share text from the prepared service track when there is one, and otherwise from
	 * the playlist's current item; empty text falls back to "listening to" the app title for the
	 * current theme.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is not shared, so a prepared service with no title only
			// contributes its URI, if any.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.shouldShowUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		}
		else {
			if (playlist != null) {
				int trackIndex = playlist.getCurrentIndex();
				// An index of -1 means no current item, which leaves the text empty for the
				// fallback below.
				if (trackIndex != -1) {
					String trackDescription = buildTrackDescription(playlist.getCurrentItem());
					shareText = trackDescription;
				}
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, currentTheme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Shows the spinner on the refresh item when it exists. Otherwise it records the request in
	 * refreshInProgress, and onCreateOptionsMenu shows the spinner once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null ) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the spinner and any request still waiting for the menu item.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Re-finds the seek bar on every call because onStop clears the field. The bar is enabled only
	 * when the service holds this playlist, and it is disabled while audioService is null.
	 */
	final void refreshPlaybackState() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					String trackTitle = null;
					// The title is fetched only while trackTitleView is null, which playTrack and
					// onStop arrange, so a newly started track shows its name without overwriting
					// text set later by broadcasts.
					if (trackTitleView == null) {
						trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int position = audioService.getPosition();
					// Position and duration use -1 for unknown; either one then shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Removing before posting keeps a single progress update queued, so
						// repeated refreshes do not stack several one-second updaters.
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is installed on each refresh, replacing the previous one.
				SeekBar.OnSeekBarChangeListener listener = new PlaybackSeekListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes this playlist through the manager's static current playlist, then starts the SAVE
	 * action naming the JSON file that startPlaylistLoad reads back.
	 */
	final void savePlaylistToFile() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.action.SAVE", null, this, Audio83063_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83063_playlist.json");
		Audio83063_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the superclass, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play resends this playlist to the service and starts it at the playlist's current index (0
	 * without a playlist). Pause and stop only send the service's own action. Clicks are ignored
	 * while the service is unbound.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.prev:
				// Prev and next go through the service only when it holds this playlist; otherwise
				// they just move the playlist's current index and redraw the list, without
				// starting audio.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// The shuffle box toggles between the two orders based on the saved value, not on the
			// playlist's own order.
			case R.id.indicator_shuffle_box:
				PlayOrder playOrder = getPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its
			// own toast.
			case R.id.indicator_repeat_box:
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
				}
				break;
			}
		}
	}

	/**
	 * The menu item id carries the row position and the group id selects the action; adding
	 * playlistOffset turns the row into a playlist index. An id of -1, or any group not listed,
	 * leaves handled false so the superclass gets the item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		Intent intent = null;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			index += playlistOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			// Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
			// only while its flag is on.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares one track: the description comes from buildTrackDescription, with "listening
			// to" the app title when it is empty. The chooser is skipped when no item or playlist
			// was found.
			case 4:
				if (shareEnabled) {
					AudioItem audioItem = null;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String trackDescription = buildTrackDescription(audioItem);
							if (trackDescription.length() == 0) {
								trackDescription = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, currentTheme));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}	
				}
				break;
			// Stores the item and shows the progress dialog; onPrepareDialog then starts the info
			// fetch for pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			// Groups 11 and 12 download a downloadable, non-live item either through the bound
			// cache service or, when it is unbound, through a DOWNLOAD start intent. Group 11
			// passes true as the last download argument and as AUTOPLAY, group 12 passes false.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent cacheIntent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} 
							else {
								Intent cacheIntent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			// Cancelling only works through the bound cache service; with it unbound the pick does
			// nothing.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			// Groups 14 and 15 both start the picked track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Groups 16 and 17 pause or stop only when the picked row is the current track of the
			// playlist the service holds; autoplay is turned off first.
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						Playlist serviceList = audioService.getPlaylist();
						boolean isPlaying = playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						Playlist serviceList = audioService.getPlaylist();
						boolean isPlaying = playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
				}
				break;
			// Rewinds a track. On the current row of the service's playlist the player seeks to 0
			// and cached progress is reset; on any other row only cached progress is reset, which
			// needs the cache service. The list is redrawn when something changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						Playlist serviceList = audioService.getPlaylist();
						boolean isPlaying = playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(index);
						boolean changedOne = false;
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changedOne = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
								changedOne = true;
							}
						}
						if (changedOne) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Deletes the cached copy through the bound cache service, or with a DELETE start
			// intent when it is unbound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}
						else {
							Intent cacheIntent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							cacheIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The player controls are inflated into the stub; a null view hides the stub. The title
		// colour is parsed inside a try so that an IllegalArgumentException from ColorParser
		// leaves the layout's colour in place.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleTextView = (TextView)stubView.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
						int titleTextColor = ColorParser.parseColor("#bebebe");
						titleTextView.setTextColor(titleTextColor);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
	
		// The button fields are looked up after the stub is inflated, and each found control
		// routes its clicks to onClick.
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
		
		View shuffleIndicatorBox = (View)findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		
		View repeatIndicatorBox = (View)findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		
		// The theme is resolved once and reused for the action bar and app title.
		if (currentTheme == -1) {
			currentTheme = ActivityHelper.getThemeId(this);
		}
	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean upAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "classic");
			boolean allowNavigationList = false;
			ActivityHelper.setupActionBar(actionBar, allowNavigationList, upAsUp);
			ActivityHelper.applyTheme(this, actionBar, currentTheme);
		}
	
		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);
		View b = findViewById(R.id.background_frosting);
		if (b != null) {
			b.setBackgroundColor(0x7F333333);
		}
		// gettingTrackInfo is true when the info dialog was showing or a fetch was pending; it
		// forces the playlist load below to ignore any cached copy (maxAge 0).
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = showingTrackInfo;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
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
			// The refresh flags come back from the saved state, so a spinner requested before
			// recreation is shown again once the menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSelection = false;
		// When the manager is idle, an expandable playlist is loaded from file, accepting a copy
		// up to 86400000 ms (one day) old or none when track info was in progress; a fixed
		// playlist is built here from the four resource arrays and shown at once.
		if (!Audio83063_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83063_track_types, R.array.Audio83063_track_files);	
			if (playlistExpandable) {
				refreshPending = true;
				long maxAge = 86400000;
				if (showingTrackInfo || gettingTrackInfo) {
					maxAge = 0;
				}
				startPlaylistLoad(maxAge);
			}
			else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Audio83063/playlist_513004_530702_83063").setTracks(this, R.array.Audio83063_track_files, R.array.Audio83063_track_titles, R.array.Audio83063_track_descriptions, R.array.Audio83063_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// When the manager is already busy, its later broadcast delivers the playlist. A fresh
			// start recomputes the expandable flag, while a recreation keeps the restored one; the
			// spinner shows only during an expand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83063_track_types, R.array.Audio83063_track_files);
				refreshPending = playlistExpandable;	
			}
			if (Audio83063_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys control music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.applyTo(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the row position as its item id, which onContextItemSelected offsets again.
	 * menuInfo must be an AdapterContextMenuInfo, which the registered list supplies. Nothing is
	 * added without a playlist or for an invalid index; the track info entry needs a non-null
	 * item, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + playlistOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (hasPhoneService()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Each dialog is created once per id. The track info view is kept in trackInfoView so
	 * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset; cancelling
	 * the progress dialog goes to a listener built for this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			Audio83063DismissOnClickListener dismissClickListener = new Audio83063DismissOnClickListener(this);
			Audio83063DismissOnCancelListener dismissCancelListener = new Audio83063DismissOnCancelListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, dismissClickListener);
			builder.setOnCancelListener(dismissCancelListener);
			dialog = builder.create();
			break;
		case DIALOG_PROGRESS:
			Audio83063CancelTaskListener cancelTaskListener = new Audio83063CancelTaskListener(this);
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(cancelTaskListener);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is built, so its text reflects the track at
	 * that moment. The refresh item is kept only when refreshPending, and a spinner requested
	 * before the item existed is shown here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = (MenuItem)menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (refreshPending) {
			refreshItem = (MenuItem)menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs first, then the superclass. A running info task is cancelled, the
		// pending item dropped, the timer stopped and the cover drawables cleared.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceToKill = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long rowId) {
		// A negative index is ignored; the click still reaches the superclass.
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, rowId);
	}

	/**
	 * Shuffle items leave handled false, so they are also offered to ActivityHelper and then the
	 * superclass; repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		// The scroll position is saved before the expand, so updateList can restore it when the
		// expanded list arrives.
		case R.id.refresh:
			handled = true;
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			int currentIndex = -1;
			if (isPlayingThisPlaylist()) {
				currentIndex = audioService.getPlaylist().getCurrentIndex();
			}
			// A service playing this playlist selects its current track's row; without one, the
			// "no current track" toast.
			if (currentIndex != -1) {
				// With playlistOffset 0 and current index 7, row 7 is selected.
				getListView().setSelection(currentIndex - playlistOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActivityHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// List position and playlist state are written on every pause, so they persist even if the
		// process is later killed.
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each optional field (artist, album, year, shoutcast, description) shows
	 * its heading, line and text only when its string is non-empty, and the title falls back to
	 * track_has_no_title. This runs only while showingTrackInfo is set and the dialog view exists.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				int visibility;
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					visibility = View.VISIBLE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(visibility);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					visibility = View.VISIBLE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(visibility);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					visibility = View.VISIBLE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(visibility);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					visibility = View.VISIBLE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(visibility);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					visibility = View.VISIBLE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(visibility);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted to the scroll view, so it runs later on
							// the UI thread after the description text has been set.
							ScrollToSavedOffset scrollTask = new ScrollToSavedOffset(this, scrollView);
							scrollView.post(scrollTask);
						}
					}
				}
				else {
					visibility = View.GONE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(visibility);
					}
				}
			}
		}
		else if (id == DIALOG_PROGRESS) {
			if (pendingItem != null) {
				AudioItem itemCopy = pendingItem;
				boolean remote = itemCopy.getType().isLiveStream();
				if (remote) {
					pendingItem = itemCopy;
					Audio83063StreamMetadataCallback callback = new Audio83063StreamMetadataCallback(this, itemCopy);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[]{itemCopy.getUri()});
				}
				else {
					pendingItem = itemCopy;
					ItemInfoCallback callback = new ItemInfoCallback(this, itemCopy);
					if (itemCopy.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						try {
							String resourceName = itemCopy.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							// Assets live under the playlist folder when one is set. For example,
							// folder "audio" and URI "01.mp3" open "audio/01.mp3". Without a
							// playlist the URI is opened as it is.
							if (audioFolder != null && !"".equals(audioFolder)) {
								resourceName = audioFolder + "/" + resourceName;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(resourceName);
							assetInfoTask.execute(new AssetFileDescriptor[]{descriptor});
						} 
						catch (IOException e) {
							if (debugEnabled) {
								e.printStackTrace();
							}
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowItemInfoRunnable(this, itemCopy));
							}
						}
					}
					else {
						MetadataExtractTask metadataExtractTask = new MetadataExtractTask(callback);
						trackInfoTask = metadataExtractTask;
						metadataExtractTask.execute(new String[]{itemCopy.getUri()});
					}
				}
			}
			else {
				// No pending item means there is nothing to fetch, so an error runnable is posted.
				if (handler != null) {
					ShowTrackInfoErrorRunnable showErrorMessage = new ShowTrackInfoErrorRunnable(this);
					handler.post(showErrorMessage);
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the saved play order and repeat mode; any order other
	 * than SEQUENTIAL checks the shuffle-on entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				int selectedModeId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem selectedMode = modeMenu.findItem(selectedModeId);
				if (selectedMode != null) {
					selectedMode.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selectedRepeatModeId;
				switch (repeatMode) {
				case OFF:
					selectedRepeatModeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedRepeatModeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedRepeatModeId = R.id.repeat_mode_all;
					break;
				default:
					selectedRepeatModeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem selectedRepeatMode = repeatModeMenu.findItem(selectedRepeatModeId);
				if (selectedRepeatMode != null) {
					selectedRepeatMode.setChecked(true);
				}
			}
		}
		boolean handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}

	/**
	 * For an expandable playlist, re-syncs on return. An EXPANDED status reruns the expand, and
	 * SAVED reloads the file accepting a copy up to one day old; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio83063_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24*60*60*1000;
				startPlaylistLoad(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it after the list has been rebuilt.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys must match those read in onCreate and onRestoreInstanceState. The scroll offset is
	 * captured only while the info dialog shows; otherwise the TrackInfoScrollY key is left
	 * unwritten, and onCreate reads 0 for it.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoRoot = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoRoot != null) {
				trackInfoScrollY = trackInfoRoot.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service with a START intent unless it is bound or a bind is already
	 * requested, binds the cache service the same way, and registers each receiver only while its
	 * field is null, so repeated onStart calls do not register twice. onStop reverses each of
	 * these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.updateActionBar(getSupportActionBar(), currentTheme);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound) {
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
				serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
				bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Runs before any service connection completes, so at first it usually only disables the
		// seek bar.
		refreshPlaybackState();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding it. The
	 * view fields are cleared so the next refreshPlaybackState looks them up again and fetches the
	 * title afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio83063_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistToFile();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio83063 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}

	}

	/**
	 * Receives the playback service's broadcasts. Every broadcast is ignored unless the service
	 * holds this activity's playlist, so playback of another playlist never changes this screen.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio83063 activity;

		public AudioServiceReceiver(Audio83063 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
					int playerType = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlaybackState constant; valueOf throws for an
					// unknown name or a null one.
					PlaybackState playbackState = PlaybackState.valueOf(stateName);
					switch (playbackState) {
					// Preparing shows the new title and the pause button, stops the timer with the
					// time visible, and resets the bar and time to zero.
					case Preparing:
						if (activity.audioService != null) {
							String trackTitle = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(trackTitle);
						}
						boolean isPlaying = true;
						activity.updatePlayPauseButtons(isPlaying);
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Playing:
						activity.refreshPlaybackState();
						isPlaying = true;
						activity.updatePlayPauseButtons(isPlaying);
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Pausing starts the timer.
					case Paused:
						isPlaying = false;
						activity.updatePlayPauseButtons(isPlaying);
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
						break;
					// Stopped resets the bar and the time and clears the title, unless the title
					// already shows no_track.
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						isPlaying = false;
						activity.updatePlayPauseButtons(isPlaying);
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						String playingText = "";
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle(playingText);
							}
						}
						break;
					default:
						break;
					}
					// The list is redrawn after any state broadcast so the rows show the new
					// state.
					ListAdapter listAdapter = activity.getListAdapter();
					BaseAdapter baseAdapter = (BaseAdapter)listAdapter;
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are applied only while the seek bar is cached, that is
					// between refreshPlaybackState and onStop.
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setTimeCurrent(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
					// An empty title shows no_track. A non-empty title is blanked while the
					// service is stopped, unless no_track is already shown, so a stopped player
					// never shows a stale track name.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									trackTitle = "";
								}
							}
						}
					}
					activity.setTrackTitle(trackTitle);
				}
				else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
					// An error message replaces the title; a null message leaves the title as it
					// is.
					String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}

	}

	/**
	 * Receives the playlist manager's results and installs loaded or expanded playlists into the
	 * activity, the list and the service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio83063 activity;

		public PlaylistManagerReceiver(Audio83063 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// A service with no playlist counts as playing this one, so it gets the new list;
				// otherwise it must hold the same playlist as the activity's current one. This is
				// worked out before activity.playlist is replaced.
				boolean isPlayingThisPlaylist = false;
				if (activity.audioService != null) {
					Playlist serviceList = activity.audioService.getPlaylist();
					isPlayingThisPlaylist = serviceList == null;
					if (!isPlayingThisPlaylist) {
						isPlayingThisPlaylist = serviceList.isSamePlaylist(activity.playlist);
					}
				}
				// The saved modes are read before the swap and applied onto the loaded list, so
				// the user's choice overrides whatever the file held.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist loadedPlaylist = Audio83063_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.applyPlaylist(activity.playlist);
					ListView list = activity.getListView();
					activity.updateList(list);
					activity.setShuffleIndicator(activity.getPlayOrder());
					activity.setRepeatIndicator(activity.getRepeatMode());
					// The loaded list, now carrying the saved modes, is written back to the file.
					activity.savePlaylistToFile();
					if (isPlayingThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
					activity.refreshPlaybackState();
					if (activity.audioService != null) {
						if (activity.isPlayingThisPlaylist()) {
							if (activity.audioService.getState() == PlaybackState.Paused) {
								if (activity.progressTimer != null) {
									activity.progressTimer.start();
								}
							}
						}
					}
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved copy, so the playlist is expanded from the resource arrays
				// instead.
				activity.expandPlaylist();
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingThisPlaylist = false;
				if (activity.audioService != null) {
					Playlist serviceList = activity.audioService.getPlaylist();
					isPlayingThisPlaylist = serviceList == null;
					if (!isPlayingThisPlaylist) {
						isPlayingThisPlaylist = serviceList.isSamePlaylist(activity.playlist);
					}
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist expandedPlaylist = Audio83063_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.applyPlaylist(activity.playlist);
					ListView list = activity.getListView();
					activity.updateList(list);
					activity.setShuffleIndicator(activity.getPlayOrder());
					activity.setRepeatIndicator(activity.getRepeatMode());
					if (isPlayingThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
				}
				// The spinner is hidden even when the manager had no expanded playlist to hand
				// back.
				activity.hideRefreshProgress();
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83063.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING hides the spinner; other statuses are ignored. The status
				// extra must name a PlaylistStatus constant or valueOf throws.
				String statusString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
	 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio83063 activity;

		public SetRingtoneReceiver(Audio83063 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action);
			}
		}

	}
	
}
