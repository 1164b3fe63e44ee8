/*
 * Runs the playlist screen. onCreate builds the playlist either straight from resource arrays or
 * through the playlist manager. onStart binds the audio and cache services and registers three
 * receivers, and onStop may save the playlist, then unbinds and unregisters. Many fields are
 * package-visible and shared with the receivers, which update them directly. Shuffle and repeat
 * modes persist in a shared preferences file, list position in the activity's own preferences, and
 * track-info dialog contents in the saved instance state. Context menu groups route to ringtone,
 * share, track-info, download and playback actions.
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
 * Playlist screen for this audio set: a track list above a control bar with play, pause, prev,
 * next, shuffle, repeat and a seek bar. Playback runs in AudioService, which the activity binds to
 * between onStart and onStop. The playlist is loaded, expanded and saved by
 * Audio83106_PlaylistManager, and its results arrive as broadcasts.
 */
public class Audio83106 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_SHOW_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys in the shared AudioActivity preferences file; they hold enum names that getShuffleMode
	 * and getRepeatMode parse back with valueOf.
	 */
	private static final String PLAYLIST_MODE_PREFERENCES_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREFERENCES_KEY = "REPEAT_MODE";

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	private static boolean defaultFlag = true;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId.
	 */
	int themeIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;
	
	private View trackInfoView;
	/**
	 * Item whose track info is requested; saved under GettingTrackInfo and restored in onCreate.
	 */
	AudioItem pendingItem;
	/**
	 * Cache-state task, restarted by refreshViews and cancelled in onStop.
	 */
	private Audio83106CacheSyncTask trackInfoTask;
	/**
	 * Set in onPrepareDialog; cancelled and cleared in onDestroy.
	 */
	Cancelable syncTask;
	/**
	 * True while the track info dialog should show; onPrepareDialog fills the dialog only when it
	 * is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info text, carried across recreation under TrackInfoScrollY.
	 */
	int scrollY;
	/**
	 * Contents of the track info dialog, read by onPrepareDialog and carried across recreation in
	 * the saved state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;

	/**
	 * Last text passed to setTrackTitle; the receivers compare it with no_track.
	 */
	String statusText;
	private Toast toast = null;
	/**
	 * serviceBound reflects the connection; bindRequested marks a bindService call not yet undone.
	 * onStart binds only when both are false, and onStop unbinds when either is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * List view state from onRestoreInstanceState, applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Switches that gate the context menu's ringtone, notification, alarm and share items and the
	 * share action provider.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true,
			alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;

	/**
	 * Refresh action item, null until onCreateOptionsMenu finds it; it hosts the spinner.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * playlistExpandable marks track arrays that need manager expansion, progressPending a spinner
	 * requested before the menu existed, and needsRefresh keeps the refresh item in the menu.
	 */
	private boolean playlistExpandable;
	private boolean progressPending;
	private boolean needsRefresh;

	/**
	 * The activity's playlist, handed to the service when applied or played and replaced by the
	 * playlist receiver.
	 */
	Playlist playlist;

	AudioService audioService;
	/**
	 * Receivers registered in onStart and unregistered in onStop; each is null while unregistered.
	 */
	private Audio83106$AudioServiceReceiver audioServiceReceiver;
	private Audio83106$SetRingtoneReceiver ringtoneReceiver;
	private Audio83106$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Rotation of the default display, captured in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;

	/**
	 * cacheReady and cacheBindRequested play the roles of serviceBound and bindRequested for the
	 * cache service.
	 */
	boolean cacheReady;
	private boolean cacheBindRequested = false;
	AudioCacheService cacheService;

	/**
	 * When true, the next updateListAdapter call with a list, playlist and service may start track
	 * 0, and then clears the flag.
	 */
	boolean needsInitialScroll;
	/**
	 * Offset between list row positions and playlist indices; the click and context menu handlers
	 * add it, and goto_current_track subtracts it.
	 */
	private int listOffset;

	/**
	 * Blink phase of the current-time label.
	 */
	boolean blinkHidden = false;
	/**
	 * Posts track-info results from onPrepareDialog so they run after the current call returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * View references found lazily with findViewById; onStop clears trackTitleView and seekBar so
	 * they are looked up again.
	 */
	private ImageButton playButton, pauseButton;
	private ImageView albumArtView;
	TextView timeCurrentView;
	private TextView timeTotalView, trackTitleView;
	PlaylistTask playlistTask;
	SeekBar seekBar;

	/**
	 * Connection objects passed to bindService and unbindService; the same instance must be used
	 * for both calls.
	 */
	private ServiceConnection playerConnection = new StreamServiceConnection(
			this);

	private ServiceConnection cacheConnection = new StreamCacheServiceConnection(
			this);

	/**
	 * Repeating timer around the blink runnable; it is started while paused and stopped in the
	 * other states.
	 */
	RepeatingTimer progressFader = new RepeatingTimer(new StreamBlinkRunnable(this));

	/**
	 * Posted on the seek bar once a second while playing.
	 */
	Runnable seekUpdater = new StreamProgressUpdateRunnable(this);

	/**
	 * Builds the "listening to" line for one item. With a title, any non-empty artist, album and
	 * genre follow in brackets, comma separated and in that order, and a web link also appends its
	 * URI. Example: title "Psalm 1", artist "A", no album, genre "G" gives "Psalm 1 (A, G)".
	 * Without a title only the URI is used, with no bracket part. An empty line, as for a null
	 * item, gives "" so the caller falls back to the app title.
	 */
	private String formatNowPlaying(AudioItem item) {
		// Starts empty, so a null item yields "".
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			// A missing or empty title falls back to the URI alone, with no bracket part and no
			// second URI.
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				// The third bracket field is the item's year value.
				String genre = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;

				if (hasArtist || hasAlbum || hasGenre) {
					nowPlaying += " (";

					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasGenre) {
							nowPlaying += ", " + genre;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasGenre) {
							nowPlaying += ", " + genre;
						}
					} else if (hasGenre) {
						nowPlaying += genre;
					}

					nowPlaying += ")";
				}

				// Example: "Psalm 1 (A)" with a shown URI "u" becomes "Psalm 1 (A) u".
				if (item.shouldShowUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		// listening_to is a format string that takes the built line.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Asks SetRingtoneService to set one playlist item as ringtone, notification or alarm sound.
	 * External storage must be mounted, the playlist present, the index valid and the item not a
	 * live stream; each failed check shows a toast instead. getRingtoneTypeName throws for any
	 * type other than the three RingtoneManager constants.
	 */
	private void requestRingtoneSet(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Reached for a ringtone request when isPhoneIdle is false, that is, when
						// a telephony manager reports phone type NONE.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type travel to the service as
						// extras.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action for the playlist JSON file, with maxAge in
	 * milliseconds; the playlist receiver handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.LOAD", null, this,
				Audio83106_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				"Audio83106_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Binds the playlist to the list, creating the adapter on first use, then restores the saved
	 * scroll position and may start the first track.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio83106);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop come from savePositionState; with nothing saved the list shows
			// row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Start the first track when the service is idle, or active
			// on another playlist.
			if (needsInitialScroll && playlist != null && audioService != null) {
				boolean playingThis = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPrepared() && !playingThis)) {
					playTrack(0);
				}
				// Cleared whether or not a track started, so the auto-start happens at most once
				// per setting of the flag.
				needsInitialScroll = false;
			}
		}
	}

	/**
	 * Shows the on icon for SHUFFLE and the off icon for any other mode; a layout without the
	 * indicator is skipped.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the local playlist and to the service's playlist, updates the icon,
	 * persists the mode and toasts text when it is non-empty.
	 */
	private void setShuffleMode(PlayOrder mode, String text) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Each switch to SHUFFLE reshuffles; SEQUENTIAL only changes the order setting.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = (audioService != null) ? audioService
				.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service list is reshuffled unless hasSameOrder says it already matches the
				// local list; with no local playlist it is always reshuffled.
				if (playlist != null ? !serviceList.hasSameOrder(playlist) : true) {
					serviceList.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		// Save state for the next time the activity is opened.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, before the toast appears.
				editor.putString(PLAYLIST_MODE_PREFERENCES_KEY, mode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Maps each repeat mode to its indicator drawable, with off as the default.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the icon, persists the
	 * mode name and toasts text when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		// Save state for the next time the activity is opened.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREFERENCES_KEY, mode.name());
				editor.commit();
			}
		}
		
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Reuses one lazily created Toast, so quick repeated messages replace each other's text
	 * instead of queueing.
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
	 * Shows pause and hides play only when playing is true and the service is on this playlist;
	 * otherwise play is shown and pause hidden.
	 */
	void updatePlayPauseVisibility(boolean playing) {
		boolean usePlaylist = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (usePlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (usePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks index current in the playlist, hands the playlist to the service and sends the play
	 * action with TRACK_INDEX. A list adapter must already be set, because the item is fetched
	 * from it. Without a service nothing is sent, though the playlist's current index still
	 * changes.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();

				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Cleared so that refreshSeekBar reads the title from the service again.
				trackTitleView = null;

				// When the service is not bound, bindService with the same intent connects it;
				// otherwise the seek bar is refreshed right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Gives the service a playlist, carrying over the current track and state when the service
	 * holds an equal list. If the service list is neither identical to the activity's playlist nor
	 * the same playlist as list, the method returns and the service keeps its list.
	 */
	void applyPlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				if (!serviceList.isIdentical((Object) playlist)) {
					if (serviceList.isSamePlaylist(list)) {
						int index = -1;
						// Example: the service is on index 3 and list item 3 is the service's
						// current item, so index is 3; otherwise the current item is looked up by
						// equality, then by URI.
						int currentTrack = serviceList.getCurrentIndex();
						if (currentTrack != -1 && list.isValidIndex(currentTrack)
								&& AudioItem.isSameItem(list.getItem(currentTrack),
										audioService.getCurrentItem())) {
							index = currentTrack;
						} else {
							AudioItem currentTrackItem = audioService
									.getCurrentItem();
							if (currentTrackItem != null) {
								index = list.indexOf(currentTrackItem);
								if (index == -1) {
									index = list
											.indexOfUri(currentTrackItem.getUri());
								}
							}
						}
						// An unmatched track leaves the list's current index unchanged.
						if (list.isValidIndex(index)) {
							list.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				// Copies the service's playback state onto the new list.
				list.setState(audioService.getState());
			}

			// Also reached when the service has no playlist, which simply installs list.
			audioService.setPlaylist(list);
			audioService.reset();
		}
	}

	/**
	 * Lazily finds the total-time label; a missing view is skipped.
	 */
	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Returns the display name for a RingtoneManager type; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";

		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * The same lazy lookup as for the total-time label, applied to the current time.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	final void setTrackTitle(String text) {
		// statusText is set even when the view is missing, so the receivers can compare it later.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a skeleton playlist, publishes it through the manager's static current playlist and
	 * starts the EXPAND action with the four track resource arrays, asking the manager to save
	 * afterwards. If the builder returns null, a toast is shown and the list is bound with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio83106_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist transferList = expander.setPath("Audio83106/playlist_513004_530702_83106")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (transferList != null) {
			// Published before startService, because the intent carries only resource ids and the
			// file name.
			Audio83106_PlaylistManager.setCurrentPlaylist(transferList);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83106_track_files);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83106_track_titles);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83106_track_descriptions);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83106_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
					"Audio83106_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status, or until onStop does.
			showActionProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads the repeat mode from the shared preferences, defaulting to OFF. The playlist, service
	 * and OFF fallbacks apply only when no preferences object is returned, and an unknown stored
	 * name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString(REPEAT_MODE_PREFERENCES_KEY,
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(name);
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
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString(PLAYLIST_MODE_PREFERENCES_KEY,
					PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(name);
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

	/**
	 * Stores the first visible row and its pixel offset in the activity's own preferences, plus
	 * the playlist's state name and current index. Example: row 5 scrolled 12 px above the top
	 * gives listIndex 5 and listTop -12, which updateListAdapter restores with
	 * setSelectionFromTop(5, -12).
	 */
	private void savePositionState() {
		int listIndex = 0;
		int listTop = 0;

		listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child, which gives offset 0.
		listTop = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getState()
							.name());
					editor.putInt("currentTrack",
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
		// Cancelling the previous task first keeps one sync running at a time.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new Audio83106CacheSyncTask();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	// Whether the service is using this activity's playlist.
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist
						.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns true when there is no telephony manager or the device reports any phone type other
	 * than NONE.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || 
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Creates an intent for sharing the currently playing audio

	private Intent createShareIntent() {
		// With a prepared service, the text is the listening_to line for its now-playing text,
		// skipping the no_track placeholder, followed by the current item's URI when it should be
		// shown. Otherwise it is formatNowPlaying of the playlist's current item.
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem nextItem = audioService.getCurrentItem();
			if (nextItem != null && nextItem.shouldShowUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += nextItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		
		// When both paths give nothing, the text falls back to listening_to with the app title.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					ActivityHelper.getAppTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return shareIntent;
	}

	/**
	 * Puts an indeterminate spinner in the refresh item; before the menu exists it only sets
	 * progressPending, which onCreateOptionsMenu turns into the spinner.
	 */
	private void showActionProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears progressPending, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideActionProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up afresh on each call, because onStop clears it. The bar is enabled only
	 * while the service plays this playlist; then its max is the track duration and its progress
	 * and labels follow the service, with -1 shown as 0:00.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is filled only when trackTitleView was cleared, as playTrack and
					// onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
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
						// removeCallbacks comes first, so repeated refreshes leave one pending
						// updater rather than a chain per call.
						seekBar.removeCallbacks(seekUpdater);
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(
						new Audio83106ProgressSeekListener(this));
				
				updatePlayPauseVisibility(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the current playlist through the manager's SAVE action; the list is handed over by the
	 * static setter, not in the intent.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.action.SAVE", null, this,
				Audio83106_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83106_playlist.json");
		Audio83106_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Whether the cache service holds a local copy of the given track.
	boolean isPinned(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play installs this playlist in the service first, then starts the play
					// action at the current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist != null ? playlist
									.getCurrentIndex() : 0);
					// PLAYER_TYPE 0, the same value onStart binds with.
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// Pause and stop send the service's own actions, whatever playlist it holds.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only when it plays this playlist; otherwise
				// the local cursor moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				PlayOrder shuffle = getShuffleMode();
				if (shuffle == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				switch (repeat) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// Menu items carry the action in their group id and the row position in their item id, as
		// onCreateContextMenu adds them.
		int groupId = item.getGroupId();
		int itemId = item.getItemId();

		if (itemId != -1) {
			// Example: with listOffset 0, the item for row 4 acts on playlist index 4.
			int index = listOffset + itemId;
			switch (groupId) {
			// Groups 1 to 3 set the item as ringtone, notification or alarm sound, each gated by
			// its switch.
			case 1:
				if (ringtoneEnabled) {
					requestRingtoneSet(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					requestRingtoneSet(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					requestRingtoneSet(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Shares one item's listening_to text, falling back to the app title.
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String nowPlaying = formatNowPlaying(shareItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// pendingItem must be set before showDialog: onPrepareDialog reads it to
						// start the lookup, and posts the error toast when it is absent.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Downloads a non-live, downloadable item through the bound cache service when
					// present, or else by a DOWNLOAD intent; group 11 sets autoplay and group 12
					// does not.
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream()) {

						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false,
									true);
						} else {
							Intent intent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false,
									false);
						} else {
							Intent intent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Needs the bound cache service; without it the cancel does nothing.
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row's track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing.
				if ((audioService != null && playlist != null && playlist
						.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)
						? true : false)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass()));
				}
				break;
			case 17:
				if ((audioService != null && playlist != null && playlist
						.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)
						? true : false)) {
					audioService.reset();
					audioService.setAutoPlay(false);

					startService(new Intent(audioService.getStopAction(), null, this, audioService
							.getClass()));
				}
				break;
			case 18:
				// Rewind: the playing current track is seeked to 0, and with a cache service the
				// stored progress for the item's URI is zeroed; rows are redrawn when either
				// happened.
				if (audioService != null && playlist != null) {
					boolean update;
					if ((playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)
							? true : false)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						update = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						update = true;
					} else {
						update = false;
					}
					if (update) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deletes the cached copy through the bound service or by a DELETE intent.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups, and items with id -1, go to the superclass.
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated != null) {
				TextView textView = (TextView)
						inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// A failed color parse leaves the default text color.
					try {
						// Grey
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				musicControls.setVisibility(View.GONE);
			}
		}

		// Buttons found here are kept for updatePlayPauseVisibility; missing views are skipped.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		if (themeIndex == -1) {
			themeIndex = ActivityHelper.getThemeId(this);
		}

		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(
					this, "classic");
			ActivityHelper.setupActionBar(bar, false, useHomeAsUp);
			ActivityHelper.applyTheme(this, bar, themeIndex);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		boolean skipNetworkUpdate;

		// Restores the track info dialog state, the title text and the menu flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info request counts as showing track info.
			skipNetworkUpdate = pendingItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// The spinner and refresh-item flags survive recreation, so onCreateOptionsMenu
			// rebuilds the same menu.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			skipNetworkUpdate = false;
		}

		needsInitialScroll = false;
		// When no manager load or expansion is running, an expandable playlist is loaded through
		// the manager and a fixed one is built at once from the four resource arrays.
		if (!Audio83106_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83106_track_types,
					R.array.Audio83106_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				// Example: maxAge is 24*60*60*1000 = 86,400,000 ms normally, and 0 while track
				// info is shown or pending.
				long maxAge = (showingTrackInfo || skipNetworkUpdate) ? 0L
						: 24 * 60 * 60 * 1000; // Once per day
				requestPlaylistLoad(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setPath("Audio83106/playlist_513004_530702_83106")
						.setTracks(
								this,
								R.array.Audio83106_track_files,
								R.array.Audio83106_track_titles,
								R.array.Audio83106_track_descriptions,
								R.array.Audio83106_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// A fixed playlist is bound right away, without a manager round trip.
				updateListAdapter(listView);
			}
		} else {
			// There's already a playlist load or 
			// expand operation in progress
			if (savedInstanceState == null) {
				// On a fresh start during a running manager operation, expandability is
				// recomputed; after recreation the saved flags stand.
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio83106_track_types,
						R.array.Audio83106_track_files);
				needsRefresh = playlistExpandable;
			}
			// An expansion already running gets its spinner back.
			if (Audio83106_PlaylistManager.isExpanding(this)) {
				showActionProgress();
			}
		}

		// Volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		ScreenHelper.applyTo(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			int rotation = display.getRotation();
			displayRotation = rotation;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position plus listOffset gives the playlist index; invalid indices get no items.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				String title = selectedItem.getTitle();
				menu.setHeaderTitle(title);
				// The item id is the row position, not the playlist index; onContextItemSelected
				// adds listOffset back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item appears only when isPhoneIdle is true, the same check
			// requestRingtoneSet makes.
			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_SHOW_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
							new Audio83106ClearFlagOnClick(this))
					.setOnCancelListener(new Audio83106ClearFlagOnCancel(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Audio83106TaskCancelListener(this));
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
		
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider
						= (ShareActionProvider) share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is computed now, so it reflects playback as it was when the
					// menu was built.
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only when needsRefresh is set; a spinner requested earlier is
		// applied now that the item exists.
		if (needsRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showActionProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task, stops the blink timer and drops the service reference.
	 * Unbinding and receivers are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService audioServiceTmp = audioService;

		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		pendingItem = null;

		if (progressFader != null) {
			progressFader.stop();
		}

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;
			
		case R.id.refresh:
			// The list position is saved first, so updateListAdapter can restore it once the
			// expanded list arrives.
			savePositionState();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Returning false after setting shuffle lets ActivityHelper and the superclass also
			// see the item.
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			// Without a playlist the repeat items change nothing and fall through to the helpers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;

		case R.id.goto_current_track:
			int currentIndex = -1;
			if (playlist != null) {
				AudioService serviceTmp = audioService;
				if (isPlayingPlaylist()) {
					// The index comes from the service's list, and subtracting listOffset turns it
					// into a row position.
					currentIndex = serviceTmp.getPlaylist().getCurrentIndex();
				}
			}

			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			result = false;
			break;
		}

		// Unhandled items try ActivityHelper first, then the superclass.
		if (!result) {
			result = ActivityHelper.handleOptionsItem(this, item) ||
					super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		savePositionState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_SHOW_TRACK_INFO) {
			// Filled only while showingTrackInfo is set and the view exists; otherwise the dialog
			// keeps its previous contents.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) 
						trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Populate and hide each audio info field which is empty.

				// Artist

				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Album

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Year

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Shoutcast

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// Description

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog lays out the text; before
							// layout there is no content height to scroll within.
							scrollView.post(new Audio83106ScrollToPositionRunnable(
									this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses the lookup by kind: remote info for live streams, AssetInfoTask for packaged
			// assets, MetadataExtractTask for other URIs. The task is kept in syncTask so a
			// cancel or onDestroy can stop it.
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				if (item.getType().isLiveStream()) {
					pendingItem = item;
					StreamMetadataHandler callback = new StreamMetadataHandler(
							this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					syncTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;
					StreamTrackInfoHandler callback = new StreamTrackInfoHandler(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						syncTask = task;
						try {
							String filepath = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder "f" and URI "a.mp3" open asset "f/a.mp3"; a null or
							// empty folder opens "a.mp3" as it is.
							if (folder != null && !"".equals(folder)) {
								filepath = folder + "/" + filepath;
							}
							task.execute(getAssets().openFd(filepath));
						} catch (IOException e) {
							e.printStackTrace();
							syncTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new Audio83106TrackInfoApplier(
										this, item));
							}
						}
					} else {
						MetadataExtractTask task = new MetadataExtractTask(
								callback);
						syncTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Preparing the progress dialog with no pending item posts the error toast
				// runnable.
				if (handler != null) {
					handler.post(new Audio83106TrackInfoErrorToast(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu
				.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem shuffleItem = 
						submenu.findItem(
						getShuffleMode() == PlayOrder.SEQUENTIAL
							? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = 
				menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null) {
				int radioId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					radioId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					radioId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					radioId = R.id.repeat_mode_all;
					break;
				default:
					radioId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem =
						submenu.findItem(radioId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded here: an EXPANDED status runs the expansion
		// again, and a SAVED one requests a load with a one-day max age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio83106_PlaylistManager
					.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Asynchronously load the cached playlist
				requestPlaylistLoad(24 * 60 * 60 * 1000); // Once per day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list and clears it.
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
		// Marks a configuration change in progress; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's own state is saved alongside the keys that onCreate reads back.
		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live view only while the dialog shows; otherwise no
		// TrackInfoScrollY is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				scrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ActivityHelper.updateActionBar(bar, themeIndex);

		streamType = PodcastPreferences.getPlayerType(this);

		// The flags keep repeated starts from binding twice; the play binding carries PLAYER_TYPE
		// 0.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheReady && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, so a receiver still
		// registered is not added again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83106$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83106$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83106.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83106$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// With no service reference the bar is disabled.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio83106_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinding also when only a bind was requested pairs every bindService with an
		// unbindService.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheReady || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheReady = false;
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// These views are dropped so the next refreshSeekBar or setTrackTitle looks them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Clears the spinner and any pending request for it.
		hideActionProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioServiceTmp = audioService;
	}
}
