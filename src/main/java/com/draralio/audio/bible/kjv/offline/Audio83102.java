/*
 * Shows a fixed audio playlist built from resource arrays, drives a bound AudioService for
 * playback and uses an AudioCacheService for downloads. onCreate either builds the playlist at
 * once or, when the tracks are expandable, asks Audio83102_PlaylistManager to load it from a JSON
 * file; the replies reach PlaylistManagerReceiver, which installs the playlist through
 * updateListAdapter and syncServicePlaylist. onStart binds both services and registers three
 * receivers, and onStop saves an expandable playlist and reverses those bindings and
 * registrations, so the two must stay paired. Shuffle and repeat modes live in shared preferences
 * and are copied into both the activity's and the service's playlists. Context-menu groups,
 * dialogs 2 and 3 and the track-info fields cover ringtones, sharing, downloads and track details.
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
import android.text.TextUtils;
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

public class Audio83102 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sFirstRunFlag = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
	 * classic theme.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();;

	/**
	 * Created lazily by showToast and reused, so a quick run of mode changes updates one toast's
	 * text instead of queuing several.
	 */
	private Toast statusToast = null;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId, and it feeds
	 * the theme, action bar and app-title helpers.
	 */
	int themeMode = -1;

	/**
	 * Read together with bindRequested to decide whether onStart and playTrackAt bind and whether
	 * onStop unbinds; this class only ever resets it to false.
	 */
	boolean serviceConnected = false;

	/**
	 * True from a bindService call until onStop, so onStart doesn't bind twice and onStop unbinds
	 * even if the connection never completed.
	 */
	private boolean bindRequested = false;

	/**
	 * Each receiver field is non-null only while registered: onStart creates and registers it, and
	 * onStop unregisters it and sets it back to null.
	 */
	private Audio83102$AudioServiceReceiver audioServiceReceiver;

	private Audio83102$SetRingtoneReceiver ringtoneReceiver;

	private Audio83102$PlaylistManagerReceiver playlistReceiver;

	/**
	 * These private switches gate the ringtone, notification, alarm and share context-menu entries
	 * and the share action item; nothing in this class changes them from true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationSoundEnabled = true;

	private boolean alarmSoundEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * Created with the activity, so its posts run on the main thread; onPrepareDialog posts the
	 * track-info runnables through it.
	 */
	private final Handler uiHandler = new Handler();

	boolean autoplayPending = false;

	/**
	 * Looked up lazily by setTrackTitle. playTrackAt and onStop null it, which also tells
	 * refreshPlaybackControls to re-read the title from the service.
	 */
	private TextView trackTitleView;

	private TextView timeTotalView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Looked up lazily by setCurrentTimeText; the service receiver null-checks it before showing
	 * it.
	 */
	TextView timeCurrentView;

	/**
	 * Saved and restored across recreation; onPrepareDialog fills dialog 2 only while it is true.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	/**
	 * The item dialog 3 is fetching details for. It survives recreation under the GettingTrackInfo
	 * key and then makes onCreate load the playlist with a max age of zero.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Starts at 0 and isn't assigned in this class, so list positions map one-to-one to playlist
	 * indices.
	 */
	private int listOffset;

	/**
	 * Carries the ListView state from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable savedListState;

	/**
	 * Scroll offset of the details dialog, written by onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo fields fill dialog 2; a null or empty value hides that row's heading, divider
	 * and text.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Re-fetched by each refreshPlaybackControls and nulled by onStop, so every receiver branch
	 * null-checks it.
	 */
	SeekBar seekBar;

	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing; the
	 * receivers compare it with the no-track string and it is saved across recreation.
	 */
	String statusText;

	/**
	 * Remembers a spinner request made before onCreateOptionsMenu created refreshMenuItem, so the
	 * menu can show it once it exists.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Null when the menu has no refresh action or hasn't been created yet.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Display rotation captured at the end of onCreate; -1 if no display was returned.
	 */
	private int lastDisplayRotation = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * The playlist the list shows. The service may hold this same object or another, which
	 * isPlaylistPlaying tells apart with isSamePlaylist.
	 */
	Playlist playlist;

	TaskHandle task;

	/**
	 * Together with cacheBindRequested, decides whether onStart binds the cache service and
	 * whether onStop unbinds it.
	 */
	boolean pendingRestore;
	private boolean cacheBindRequested = false;

	/**
	 * Null until the cache service is bound; download and delete requests fall back to starting
	 * AudioCacheService with an intent while it is null.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Whether the options menu keeps the refresh item; set when the track arrays describe an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;

	private ServiceConnection serviceConnection = new AltAudioServiceConnection(
			this);

	private ServiceConnection cacheServiceConnection = new Audio83102CacheConnection(
			this);

	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * The cache-sync task started by refreshViews; cancelled before a new one starts and in
	 * onStop.
	 */
	private Audio83102CacheSyncTask expandTask;
	/**
	 * True when the track arrays describe an expandable playlist; then the playlist goes through
	 * the manager service, is saved in onStop and is reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Repeating timer started when playback pauses and stopped on prepare, play, stop and destroy.
	 */
	RepeatingTimer progressIndicator = new RepeatingTimer(new Audio83102BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after refreshPlaybackControls finds playback running.
	 */
	Runnable progressUpdater = new Audio83102ProgressUpdater(this);
	/**
	 * This class never assigns a service here; uses guard it with a null check or
	 * isPlaylistPlaying, and onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * When true, the next updateListAdapter call with both a playlist and a service may start
	 * track 0 and then clears it; onCreate starts it at false.
	 */
	boolean needsPlaylistSync;
	/**
	 * The running dialog-3 details fetch, cancelled in onDestroy.
	 */
	TaskHandle trackInfoTask;
	private ImageView artworkView;

	/**
	 * Builds the listening_to text for an item: the title, then any of artist, album and year in
	 * parentheses joined by commas, then the URI when shouldShowUri is set. For example, title
	 * "Intro" with artist "A", no album and year "Y" gives "Intro (A, Y)".
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}

				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}

				if (year != null && year.length() > 0) {
					hasYear = true;
				}

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}

						if (hasYear) {
							title += ", " + year;
						}

					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}

					title += ")";
				}

				if (item.shouldShowUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				// Without a title the URI alone stands in, whether or not shouldShowUri is set.
				String description = item.getUri();
				if (description != null && description.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}

		// An empty title gives "", so the caller falls back to the app title.
		String message = title.length() > 0 ? getString(R.string.listening_to, title) : "";
		return message;
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid item, a non-live item and,
	 * for ringtones only, a phone radio, and toasts the first failure. When all pass,
	 * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setAsRingtone(int index, int type) {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (playlist == null) {
				// Toast.LENGTH_LONG is used for every error toast in this class.
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				} else if (item.getType().isLiveStream()) {

					String kind = getRingtoneTypeLabel(type);
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									kind), Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
							"com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
					intent.putExtra(
							"com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //$NON-NLS-1$
					intent.putExtra(
							"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$

					startService(intent);
				}
			}
		} else {
			String audioResourceKind = getRingtoneTypeLabel(type);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							audioResourceKind), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved JSON playlist. maxAgeMillis limits how old the
	 * file information may be: 86,400,000 (one day) for a normal start and 0 while track info is
	 * pending. PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.LOAD", //$NON-NLS-1$
				null, this, Audio83102_PlaylistManager.class);
		intent.putExtra(
				"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83102_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		intent.putExtra(
				"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis); //$NON-NLS-1$
		startService(intent);
	}

	/**
	 * Creates the adapter on first use or swaps the playlist into the existing one, then restores
	 * the scroll position saved by saveListPosition. It also performs a pending playlist sync:
	 * track 0 plays when the service wants autoplay, or when it is paused on a different playlist.
	 * The sync flag stays set until both a playlist and a service exist.
	 */
	void updateListAdapter(ListView lv) {
		if (lv == null) {
		} else {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83102));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 put the first row at the top when nothing has been saved yet.
				int index = preferences.getInt("listIndex", 0); //$NON-NLS-1$
				int top = preferences.getInt("listTop", 0); //$NON-NLS-1$
				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistSync) {
				if (playlist != null && audioService != null) {
					boolean currentTrackIsPlaylistTrack = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (audioService.shouldAutoPlay()) {
						playTrackAt(0);
					} else if (audioService.isPaused()) {
						if (!currentTrackIsPlaylistTrack) {
							playTrackAt(0);
						}
					}
					needsPlaylistSync = false;
				}
			}
		}
	}

	/**
	 * Without a bound cache service, or with a null or empty URI, the item counts as not cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Only SHUFFLE shows the on icon; any other order shows off. The indicator sits in the
	 * inflated controls, so it may be missing.
	 */
	void updateShuffleIcon(PlayOrder playlistMode) {
		ImageView iv = (ImageView) this
				.findViewById(R.id.indicator_shuffle);

		if (iv != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist, shuffling it for SHUFFLE, and then to the
	 * service's playlist. The service's playlist is shuffled only when there is no activity
	 * playlist or its order differs, so a playlist the two share isn't shuffled twice. The mode is
	 * saved under PLAYLIST_MODE, which getPlaylistMode reads back.
	 */
	private void setPlaylistMode(PlayOrder mode, String toast) {

		Playlist newPlaylist = null;

		if (audioService != null) {
			newPlaylist = audioService.getPlaylist();
		}

		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}

		if (newPlaylist != null) {
			newPlaylist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {

				if (playlist == null) {
					newPlaylist.shuffle();
				} else if (newPlaylist.hasSameOrder(playlist) == false) {
					// If the two playlists hold differents items, shuffle the
					// new one, otherwise leave the shuffling to the old one
					newPlaylist.shuffle();
				} else {
					// Don't shuffle
				}
			}
		}

		updateShuffleIcon(mode);
		SharedPreferences sp = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);

		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * OFF and any unlisted mode show the off icon.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView iv = (ImageView) this
				.findViewById(R.id.indicator_repeat);

		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's playlist separately, so it applies
	 * whether or not they share a playlist. It is then saved under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);
		SharedPreferences sp = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);

		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
	 * holds this activity's playlist. For example, a service playing another playlist leaves play
	 * showing. Both buttons are looked up lazily because they live in the inflated controls stub.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) this
					.findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this
					.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the playlist's current index, then has the service start the track at index through a
	 * play-action intent with the service's autoplay turned off. The item is read from the
	 * adapter, so an adapter must already be set. When not yet connected, it binds with the same
	 * intent.
	 */
	void playTrackAt(int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem nextItem = (AudioItem) this.getListAdapter().getItem(
				index);

		if (nextItem == null) {
		} else if (audioService == null) {
		} else {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index); //$NON-NLS-1$
			startService(intent);

			// Clear the title view so refreshPlaybackControls sets the title again
			trackTitleView = null;

			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Refresh the playback controls to match the current track
				refreshPlaybackControls();
			}
		}
	}

	/**
	 * Hands newPlaylist to the service and resets it, carrying over the service's current track
	 * and playback state. If the service's playlist is neither identical to the activity's nor the
	 * same playlist as newPlaylist, the method returns and changes nothing. For example, a service
	 * at index 5 whose item now sits at 2 in newPlaylist ends up at index 2.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.isIdentical(playlist)) {
					// Leave the service alone when the playlists differ
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The old index is kept only if newPlaylist holds the service's current item at
					// that position. Otherwise the current item is looked up by exact match first
					// and then by URI.
					int index = oldPlaylist.getCurrentIndex();
					// Set the current track
					if (index == -1
							|| !AudioItem.isSameItem(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								// No exact match found. Try to find any item with the right uri.
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// When no match is found, -1 isn't a valid index, so newPlaylist keeps its own
					// current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the state keeps, for example, a paused service shown as paused in the
				// new playlist.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	private void setTotalTimeText(String value) {
		if (timeTotalView == null) {
			this.timeTotalView = (TextView) this
					.findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for toasts. Any other type throws; setAsRingtone,
	 * the only caller, is called only with the three constants.
	 */
	private String getRingtoneTypeLabel(int type) {
		String kind = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			kind = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			kind = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			kind = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
		return kind;
	}

	void setCurrentTimeText(String value) {
		if (timeCurrentView == null) {
			this.timeCurrentView = (TextView) this
					.findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	/**
	 * statusText is updated even when the title view can't be found, so the receivers and the
	 * saved state still see the latest title.
	 */
	final void setTrackTitle(String value) {
		statusText = value;
		if (trackTitleView == null) {
			this.trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/**
	 * Builds a playlist with the saved modes but, unlike the fixed path in onCreate, without
	 * setTracks. That playlist is published as the manager's current playlist, and the track
	 * resource arrays go to the manager to expand and save, with the refresh spinner shown
	 * meanwhile. PlaylistManagerReceiver handles the reply. If no playlist can be built, a toast
	 * shows and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.EXPAND", //$NON-NLS-1$
				null, getApplicationContext(), Audio83102_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
				.setPath("Audio83102/playlist_513004_530702_83102").setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Audio83102_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83102_track_files); //$NON-NLS-1$
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83102_track_titles); //$NON-NLS-1$
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83102_track_descriptions); //$NON-NLS-1$
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83102_track_types); //$NON-NLS-1$
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83102_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$

			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		// Fall back to the current playlist or service's setting,
		// or the default (like a first run)
		RepeatMode mode = null;
		SharedPreferences sp = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);

		if (sp != null) {
			// valueOf throws if the stored name is not a RepeatMode constant. A missing key yields
			// OFF, so the fallback below runs only when getSharedPreferences returns null.
			mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", //$NON-NLS-1$
					RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	final PlayOrder getPlaylistMode() {
		// Fall back to the current playlist or service's setting,
		// or the default (like a first run)
		PlayOrder mode = null;
		SharedPreferences sp = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);

		if (sp != null) {
			// valueOf throws if the stored name is not a PlayOrder constant. A missing key yields
			// SEQUENTIAL, so the fallback below runs only when getSharedPreferences returns null.
			mode = PlayOrder.valueOf(sp.getString("PLAYLIST_MODE", //$NON-NLS-1$
					PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter to restore, plus the
	 * playlist's state and current index. For example, row 12 scrolled up by 30 px saves listIndex
	 * 12 and listTop -30.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int offset = 0;
		if (firstRow == null) {
			offset = 0;
		} else {
			offset = firstRow.getTop();
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index); //$NON-NLS-1$
				editor.putInt("listTop", offset); //$NON-NLS-1$
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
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
		if (expandTask != null) {
			// Cancelling first means only one sync task works on the list at a time.
			expandTask.cancel(true);
		}
		expandTask = new Audio83102CacheSyncTask();
		expandTask.audio = this;
		expandTask.execute();
	}

	/**
	 * True when the service is bound and its playlist is the same as the activity's, whether or
	 * not audio is sounding. Receivers and controls use it to ignore another playlist's playback.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Only a PHONE_TYPE_NONE device counts as having no phone; a missing TelephonyManager counts
	 * as having one.
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean hasTelephony = true;
		if (telMgr == null) {
			hasTelephony = true;
		} else {
			int phoneType = telMgr.getPhoneType();
			switch (phoneType) {
			case TelephonyManager.PHONE_TYPE_NONE:
				hasTelephony = false;
				break;
			default:
				hasTelephony = true;
				break;
			}
		}
		return hasTelephony;
	}

	/**
	 * Builds plain-text share text. With a prepared service it uses the now-playing text, skipping
	 * the no-track placeholder, plus the URI when the item shows it; otherwise it describes the
	 * playlist's current item. If both give nothing, listening_to is formatted with the app title.
	 */
	private Intent createShareIntent() {
		Intent intent;

		String currentTitle = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				currentTitle = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShowUri()) {
					if (currentTitle.length() > 0) {
						currentTitle += " ";
					}
					currentTitle += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			currentTitle = describeItem(playlist.getCurrentItem());
		}

		if (currentTitle.length() == 0) {
			String theTitle = ActivityHelper.getAppTitle(this,
					themeMode);
			currentTitle = getString(R.string.listening_to, theTitle);
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, currentTitle);

		return intent;
	}

	/**
	 * Swaps the refresh item for a progress spinner. Before the menu exists it only sets
	 * startProgressWhenReady, so onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a spinner asked for before the menu existed won't
	 * appear afterwards.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Re-reads the seek bar and syncs it to the service; it stays disabled unless this activity's
	 * playlist is the service's. When prepared, the max becomes the duration, and the progress and
	 * both time texts follow position and duration, with -1 shown as 0:00. While playing,
	 * progressUpdater is scheduled one second later; removing it first keeps only one copy queued.
	 */
	final void refreshPlaybackControls() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
		} else {
			if (audioService == null || !isPlaylistPlaying()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// Set the max before setting the progress, so the progress
					//  isn't clamped to the old max.
					seekBar.setMax(audioService.getDuration());

					// Set the title only when the title view has been reset
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}

					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00"); //$NON-NLS-1$

					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio83102SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot rather than the
	 * intent, so it must be set before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.SAVE", null, //$NON-NLS-1$
				this, Audio83102_PlaylistManager.class);

		intent.putExtra(
				"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83102_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$

		Audio83102_PlaylistManager.setCurrentPlaylist(playlist);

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

	/**
	 * Routes control clicks. Play reinstalls the activity's playlist in the service and starts its
	 * current index, and pause and stop send the service's actions. Prev and next go to the
	 * service only when it holds this playlist; otherwise they just move the playlist's cursor and
	 * redraw the list. The shuffle box toggles the order, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
		} else {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService == null) {
				} else {

					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// With no playlist, index 0 is requested.
					intent.putExtra(
							"com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex()); //$NON-NLS-1$
					intent.putExtra(
							"com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {

				if (audioService == null) {
				} else {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					// For playlist access through UI only
					if (playlist == null) {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					} else {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					// For playlist access through UI only
					if (playlist == null) {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					} else {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle player shuffle mode
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle player repeat mode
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
				}
			}
		}
	}

	/**
	 * The item id carries the list position and the group id the action, and listOffset turns the
	 * position into a playlist index. Groups 1 to 4 and 6 are added by onCreateContextMenu; groups
	 * 11 to 19 handle download, cancel, play, pause, stop, position reset and delete. An id of -1
	 * and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();

		if (index == -1) {
			result = super.onContextItemSelected(item);
		} else {
			result = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}

			}
				break;
			case 2: {
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}

			}
				break;
			case 3: {
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}

			}
				break;
			case 4: {
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					} else {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem == null) {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						} else {
							String currentTitle = describeItem(audioItem);

							if (currentTitle.length() == 0) {
								String theTitle = ActivityHelper.getAppTitle(
										this, themeMode);
								currentTitle = getString(
										R.string.listening_to, theTitle);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, currentTitle);
						}
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
			}
				break;
			case 6: {
				if (playlist == null) {

				} else {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem == null) {

					} else {
						audioItem.getType().isLiveStream();
						// onPrepareDialog reads pendingTrackInfoItem for dialog 3 to start the
						// fetch.
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
			}
				break;
			case 11: {
				if (playlist == null) {
				} else {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem == null) {
					} else if (audioItem.isDownloadable()) {
						if (audioItem.getType().isLiveStream()) {
						} else {
							// Without a bound cache service the download is requested by intent;
							// with one, it is called directly. Group 11 asks for autoplay and
							// group 12 doesn't.
							if (audioCacheService == null) {
								Intent intent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", //$NON-NLS-1$
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
								intent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true); //$NON-NLS-1$
								startService(intent);
							} else {
								audioCacheService.download(audioItem
										.getUri(), false, true);
							}
						}
					}
				}
			}
				break;
			case 12: {
				if (playlist == null) {
				} else {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem == null) {
					} else if (audioItem.isDownloadable()) {
						if (audioItem.getType().isLiveStream()) {
						} else {
							if (audioCacheService == null) {
								Intent intent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", //$NON-NLS-1$
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
								intent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false); //$NON-NLS-1$
								startService(intent);
							} else {
								audioCacheService.download(audioItem
										.getUri(), false, false);
							}
						}
					}
				}
			}
				break;
			case 13: {
				if (playlist == null) {
				} else {
					if (audioCacheService == null) {

					} else {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem == null) {
						} else {
							audioCacheService.cancelDownload(audioItem
									.getUri());
						}
					}
				}
			}
				break;

			case 14: {
				playTrackAt(index);
			}
				break;
			case 15: {
				playTrackAt(index);
			}
				break;
			// Pause and stop (group 17) act only when the chosen row is the current track of the
			// playlist the service holds.
			case 16: {
				if (audioService != null) {
					if (playlist == null) {

					} else if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
				break;
			case 17: {
				if (audioService != null) {
					if (playlist == null) {

					} else if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
				break;
			case 18: {
				// Reset Playback Position
				if (audioService != null) {
					// Rewinds with seekTo(0) only when the row is this playlist's current track.
					// With a cache service, the row's saved progress is cleared in either case,
					// and the list redraws only if something changed.
					boolean playlistChanged = false;
					if (playlist == null) {
					} else if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist
									.getItemUri(index), 0);
						}

						playlistChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist
								.getItemUri(index), 0);
						playlistChanged = true;
					}

					if (playlistChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case 19: {

				if (playlist == null) {

				} else {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem == null) {

					} else {
						if (audioCacheService == null) {
							Intent intent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", //$NON-NLS-1$
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							startService(intent);
						} else {
							audioCacheService.deleteItem(audioItem
									.getUri());
						}
					}
				}
			}
				break;
			default: {
				result = super.onContextItemSelected(item);
			}
			}
		}
		return result;
	}

	/**
	 * Inflates the controls stub and wires its buttons, applies the theme and restores dialog and
	 * spinner state. The playlist then comes one of three ways. While the manager is busy, its
	 * broadcast is awaited. An expandable playlist is requested from the saved file. A fixed one
	 * is built from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID makes the inflated view keep the id from its own layout.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = ((TextView) inflated
						.findViewById(R.id.track_title));
				if (textView == null) {
				} else {
					try {
						// An unparsable colour leaves the default text colour.
						textView.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException noColorFound) {
					}
				}
			}
		}

		// The play and pause buttons are in a stub, so they can get a null value.
		if (playButton == null) {
			playButton = (ImageButton) this
					.findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this
					.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton) this
				.findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);

		ImageButton next = (ImageButton) this
				.findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);

		View stub_shuffle = (View) this
				.findViewById(R.id.indicator_shuffle_box);
		if (stub_shuffle != null)
			stub_shuffle.setOnClickListener(this);

		View stub_repeat = (View) this
				.findViewById(R.id.indicator_repeat_box);
		if (stub_repeat != null)
			stub_repeat.setOnClickListener(this);

		if (themeMode == -1) {
			themeMode = ActivityHelper
					.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab == null) {
		} else {
			ActivityHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic")); //$NON-NLS-1$
			ActivityHelper
					.applyTheme(this, ab, themeMode);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View backgroundFrostingView = (View) this
				.findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null)
			backgroundFrostingView.setBackgroundColor(0x7F333333);

		boolean showProgressForInfo = false;
		if (savedInstanceState == null) {
		} else {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			if (pendingTrackInfoItem != null) {
				// Either a pending fetch or an open details dialog makes the load below use a max
				// age of 0.
				showProgressForInfo = true;
			} else {
				showProgressForInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}

		needsPlaylistSync = false;

		if (Audio83102_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// Only a fresh start recomputes these; after recreation the saved values are kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83102_track_types, R.array.Audio83102_track_files);
			}

			if (Audio83102_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83102_track_types, R.array.Audio83102_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Get the latest file information asynchronously
				// Use a max age of zero while track info is being shown
				long timeThreshold;
				if (!showingTrackInfo && !showProgressForInfo) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
					timeThreshold = 24 * 60 * 60 * 1000; // Refresh file info daily
				} else {
					timeThreshold = 0;
				}

				requestPlaylistLoad(timeThreshold);
			} else {

				playlist = new PlaylistExpander(this)
						.setPath("Audio83102/playlist_513004_530702_83102")
						.setTracks(this, R.array.Audio83102_track_files,
						R.array.Audio83102_track_titles,
						R.array.Audio83102_track_descriptions,
						R.array.Audio83102_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(lv);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) this.findViewById(R.id.contentLayout));

		ScreenHelper.applyTo(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastDisplayRotation = display.getRotation();
		}
	}

	/**
	 * Adds the track-info, ringtone, notification, alarm and share entries as groups 6, 1, 2, 3
	 * and 4, with the list position as item id. An invalid index adds nothing. A null item gets a
	 * generic header and no track-info entry, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Always call Super!
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist == null) {
		} else if (!playlist.isValidIndex(index)) {
		} else {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 shows track details in trackInfoView, and 3 is an indeterminate
	 * progress dialog with a cancel listener while details load. onPrepareDialog fills in 2 and 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:

			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio83102DismissClickListener(this))
					.setOnCancelListener(new Audio83102DismissCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Audio83102LoadCancelListener(this));

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at menu
	 * creation. The refresh item is kept only when needRefreshAction is set, and a deferred
	 * spinner request is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mi;
		MenuInflater mif = (MenuInflater) getSupportMenuInflater();
		mif.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			mi = menu.findItem(R.id.share);

			if (mi != null) {
				// Fetch the ShareActionProvider
				ShareActionProvider shareProvider = (ShareActionProvider) mi
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$

					shareProvider
							.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		mif.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running details fetch, stops the paused indicator and drops the service and
	 * artwork references; unbinding and receiver removal happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService oldAudioService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		if (progressIndicator != null) {
			progressIndicator.stop();
		}

		// Drop the reference to the service
		this.audioService = null;

		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	/**
	 * A tapped row plays its track; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Go-to-current scrolls to the service's current index when it holds this playlist. The
	 * shuffle items leave result false, and repeat items need a playlist. Anything not marked
	 * handled goes to ActivityHelper, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track: {
			int currentIndex = -1;
			if (playlist != null) {
				AudioService currentService = audioService;
				if (isPlaylistPlaying()) {
					currentIndex = currentService.getPlaylist().getCurrentIndex();
				}
			}

			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			result = true;
		}
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist == null) {
			} else {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist == null) {
			} else {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist == null) {
			} else {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.refresh:
			// The position is saved first so updateListAdapter can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		case R.id.stop:
			if (audioService == null) {
			} else {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		}
		return result || ActivityHelper.handleOptionsItem(this, item)

		|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saving here keeps the list position and playback state for the next updateListAdapter, even
	 * if the activity isn't resumed again.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();
		retainingConfiguration = false;
	}

	/**
	 * For dialog 2, each optional field hides its heading, divider and text when empty; a missing
	 * title shows track_has_no_title instead. For example, a track with only a title and year
	 * shows two sections. For dialog 3 the fetch starts: live streams go to RemoteInfoTask with
	 * the URI, assets to AssetInfoTask with a file descriptor, and other items to
	 * MetadataExtractTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView == null) {
				} else {
					TextView titleView;
					View headingView;
					View lineView;
					TextView valueView;
					titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleView != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleView.setText(getString(R.string.track_has_no_title));
						} else {
							titleView.setText(trackInfoTitle);
						}
					}
					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(trackInfoArtist);
							valueView.setVisibility(View.VISIBLE);
						}
					}

					headingView = trackInfoView
							.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					valueView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (TextUtils.isEmpty(trackInfoAlbum)) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(trackInfoAlbum);
							valueView.setVisibility(View.VISIBLE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (TextUtils.isEmpty(trackInfoYear)) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(trackInfoYear);
							valueView.setVisibility(View.VISIBLE);
						}
					}
					headingView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					valueView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (TextUtils.isEmpty(trackInfoShoutcast)) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(trackInfoShoutcast);
							valueView.setVisibility(View.VISIBLE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (TextUtils.isEmpty(trackInfoDescription)) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (valueView != null) {
							valueView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (valueView != null) {
							valueView.setText(trackInfoDescription);
							valueView.setVisibility(View.VISIBLE);

							// Scroll after the view has been laid out
							final ScrollView sv = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new Audio83102ScrollRunnable(this, sv));
							}
						}
					}
				}
			} else {
			}
		} else if (id == 3) {
			if (pendingTrackInfoItem == null) {
				// With no item to fetch, Audio83102TrackInfoErrorToast is posted instead.
				if (uiHandler == null) {
				} else {
					uiHandler.post(new Audio83102TrackInfoErrorToast(this));
				}
			} else {
				AudioItem item = pendingTrackInfoItem;
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;
					AltStreamInfoCallback streamCallback = new AltStreamInfoCallback(
							this, item);
					RemoteInfoTask infoTask = new RemoteInfoTask(streamCallback);
					trackInfoTask = infoTask;
					infoTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					Audio83102TrackInfoCallback trackCallback = new Audio83102TrackInfoCallback(
							this, item);

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(
								trackCallback);
						trackInfoTask = assetTask;
						try {
							String assetName = item.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							if (audioFolder == null
									|| "".equals(audioFolder)) {
							} else {
								// For example, folder "audio" and URI "t1.mp3" open the asset
								// "audio/t1.mp3".
								assetName = audioFolder + "/" + assetName;
							}

							assetTask.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							// When the asset can't be opened, the fetch state is cleared and
							// Audio83102TrackInfoRunnable is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler == null) {
							} else {
								uiHandler.post(new Audio83102TrackInfoRunnable(this, item));
							}
						}
					} else {
						MetadataExtractTask metadataTask = new MetadataExtractTask(
								trackCallback);
						trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			}
		}
	}

	/**
	 * Checks the submenu items that match the saved modes: any order other than SEQUENTIAL marks
	 * shuffle on, and OFF or any other unlisted mode marks repeat off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(
			Menu menu) {
		MenuItem mi;
		SubMenu subMenu;
		mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			subMenu = mi.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem;
				PlayOrder mode = getPlaylistMode();
				int subItemId = -1;
				switch (mode) {
				case SEQUENTIAL:
					subItemId = R.id.shuffle_mode_off;
					break;

				case SHUFFLE:
				default:
					subItemId = R.id.shuffle_mode_on;
					break;
				}

				if (subItemId == -1) {
				} else {
					subItem = subMenu.findItem(subItemId);
					if (subItem != null) {
						subItem.setChecked(true);
					}
				}
			}
		}

		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			subMenu = mi.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem;
				RepeatMode mode = getRepeatMode();
				int subItemId = -1;
				switch (mode) {
				case OFF:
				default:
					subItemId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				}

				if (subItemId == -1) {
				} else {
					subItem = subMenu.findItem(subItemId);
					if (subItem != null) {
						subItem.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists act on the manager's last status. An expanded playlist is expanded
	 * again, a saved one is reloaded with a one-day max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio83102_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Get the latest file information asynchronously
				requestPlaylistLoad(24 * 60 * 60 * 1000); // Refresh file info daily
			}
		}
	}

	/**
	 * The list state is held in savedListState and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState == null) {
		} else {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate and onRestoreInstanceState read back: list state, the pending
	 * fetch item, dialog fields, spinner and refresh flags, expandability and the title. The
	 * scroll offset is written only while the details dialog shows, so otherwise onCreate restores
	 * 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem); //$NON-NLS-1$
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View sv = trackInfoView
						.findViewById(R.id.scrollview);
				if (sv == null) {
				} else {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
				}
			}
		} else {
		}

		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady); //$NON-NLS-1$

		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$

		outState.putString("StatusText", statusText); //$NON-NLS-1$
	}

	/**
	 * Binds the audio service with a START intent and the cache service unless already requested,
	 * registers the three receivers that aren't registered yet, then refreshes the controls from
	 * the service's state. onStop reverses each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActivityHelper.updateActionBar(getSupportActionBar(), themeMode);
		// Get the player type for this activity.
		sourceType = PodcastPreferences
				.getPlayerType(this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.draralio.audio.bible.kjv.offline.audio.action.START", //$NON-NLS-1$
					null, this, AudioService.class);
			startIntent
					.putExtra(
							"com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
			bindService(startIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!pendingRestore && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Register a broadcast receiver
			IntentFilter iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR"); //$NON-NLS-1$
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio83102$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, iFilter);
		}

		if (ringtoneReceiver == null) {
			// Register a broadcast receiver
			IntentFilter iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR"); //$NON-NLS-1$
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio83102$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, iFilter);
		}

		if (playlistReceiver == null) {
			// Register a broadcast receiver
			IntentFilter iFilter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			iFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio83102$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, iFilter);
		}

		// Refresh the playback controls to match the current state
		//  of the AudioService
		refreshPlaybackControls();
	}

	/**
	 * The playlist is saved unless the manager is already saving or expanding. Unbinding happens
	 * when connected or when a bind is still pending. The cached title view and seek bar are dropped, so the next refresh
	 * looks them up again. hideRefreshProgress also drops any remembered spinner request.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (Audio83102_PlaylistManager.isSavingOrExpanding(this)) {
			} else {
				savePlaylist();
			}
		}

		if (expandTask == null) {
		} else {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		} else {

		}
		if (pendingRestore || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			pendingRestore = false;
			cacheBindRequested = false;
		}

		// Unregister the Service's broadcast receiver
		if (audioServiceReceiver == null)
			;
		else {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver == null)
			;
		else {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver == null)
			;
		else {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

}
