/*
 * Runs a list screen that shows a playlist built from the Audio83080 track resource arrays and
 * controls its playback through a bound AudioService, with an AudioCacheService bound alongside
 * for cached-file checks, downloads and deletes. onStart binds both services and registers three
 * broadcast receivers, and onStop saves an expandable playlist, unbinds the services and
 * unregisters the receivers. An expandable playlist comes from the playlist manager service, whose
 * LOADED and EXPANDED broadcasts install it and hand it to the audio service; otherwise the
 * playlist is built straight from the arrays. Player broadcasts update the seek bar, time labels,
 * play/pause buttons and title only while canSeek reports that the service holds this screen's
 * playlist. Repeat and shuffle modes are stored in a shared preferences file and applied to both
 * the local playlist and the service's playlist.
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lists the tracks of a playlist and controls their playback through the
 * audio service.
 */
public class Audio83080 extends SherlockListActivity implements
		View.OnClickListener {
	private boolean retainingInstance;

	private static boolean musicServiceBarEnabled = true;

	private View trackInfoView;
	/**
	 * The item that dialog 3 is fetching info for. It is saved as GettingTrackInfo so a recreated
	 * screen knows a fetch was under way, and it is cleared in onDestroy or when its asset cannot
	 * be opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * songInfoVisible and the songInfo strings hold what the track-info dialog shows.
	 * onSaveInstanceState writes them and onCreate reads them back, so the dialog contents survive
	 * recreation.
	 */
	boolean songInfoVisible;
	String songInfoTitle;
	String songInfoAlbum;
	String songInfoArtist;
	String songInfoGenre;
	String songInfoStreamDetails;
	String songInfoLocation;
	/**
	 * The metadata fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Vertical scroll of the track-info dialog, saved only while the dialog is visible and
	 * reapplied by ScrollToOffsetTask, which onPrepareDialog posts.
	 */
	int scrollOffset;

	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean progressActionPending;
	/**
	 * Decides whether the options menu keeps the refresh item; onCreate sets it only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track arrays describe a playlist that the manager loads and expands; onRestart
	 * and onStop act on the manager only when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * Offset between list rows and playlist indexes: index = row + listOffset, and row = index -
	 * listOffset. With the default of 0 the two are equal.
	 */
	private int listOffset;
	/**
	 * When set, updateList starts track 0 once a service is available and then clears the flag;
	 * onCreate sets it to false.
	 */
	boolean relaunched;
	/**
	 * List view state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume, then dropped.
	 */
	private Parcelable listState;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * The running cache-sync task. refreshViews replaces it, and onStop cancels and clears it.
	 */
	private Audio83080PlaylistCacheSyncTask loadTask;

	/**
	 * Syncs the seek bar, time labels, title and play/pause buttons with the service. The seek bar
	 * is enabled only when canSeek holds and is disabled otherwise. A prepared player sets the
	 * bar's maximum to its duration and its progress to the current position, and a -1 from the
	 * service shows as 0:00. While playing, the progress updater is posted 1000 ms ahead, and any
	 * earlier post is removed first so only one is pending. The title is fetched only when
	 * trackTitleView is null, which playTrack and onStop arrange.
	 */
	final void initAudioService() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			// A disabled bar cannot be dragged, so the seek listener never seeks a service that is
			// playing some other playlist.
			if (audioService != null && this.canSeek()) {
				progressBar.setEnabled(true);
				if (audioService.isPrepared()) {
					progressBar.setMax(audioService.getDuration());
					if (this.trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						progressBar.setProgress(currentPosition);
						setProgressInfo(TimeFormatter.format(currentPosition));
					} else {
						progressBar.setProgress(0);
						setProgressInfo("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						progressBar.removeCallbacks(progressUpdater);
						progressBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					progressBar.setProgress(0);
				}
				// setOnSeekBarChangeListener replaces the earlier listener, so calling this method
				// repeatedly still leaves exactly one seek listener.
				progressBar.setOnSeekBarChangeListener(new Audio83080PlaybackSeekListener(this));
				// The buttons are set from the service state only in this branch; when canSeek
				// fails they keep whatever they showed before.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
			}
		}
	}

	boolean audioServiceBound = false;
	/**
	 * serviceBindPending and cacheBindRequested record that bindService was called. They stop
	 * onStart and playTrack from binding twice before the connection reports, and let onStop
	 * unbind even when the connection never came up.
	 */
	private boolean serviceBindPending = false;
	private boolean cacheBindRequested = false;
	private ServiceConnection audioServiceConnection = new Audio83080PlayerServiceConnection(
			this);
	private ServiceConnection audioCacheServiceConnection = new Audio83080CacheServiceConnection(
			this);

	/**
	 * Turns player broadcasts into UI updates, and ignores every action unless canSeek holds, so
	 * broadcasts about another playlist leave this screen untouched. STATE_CHANGED sets the
	 * buttons, seek bar, time label and title from the state name and then redraws the list.
	 * POSITION_CHANGED moves the seek bar and time label, NOW_PLAYING_TEXT_CHANGED sets the title,
	 * and ERROR shows a non-null message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio83080 activity;

		/**
		 * Constructs a new receiver.
		 * 
		 * @param parentActivity
		 *            The activity to be controlled by this receiver.
		 */
		public AudioServiceReceiver(Audio83080 parentActivity) {
			activity = parentActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.canSeek()) {
				if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
					String playerStateText = intent
							.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
					intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or names no PlaybackState
					// constant.
					PlaybackState newState = PlaybackState.valueOf(playerStateText);
					// Preparing and Playing show the pause button, and Stopped and Paused show the
					// play button. Every state except Paused stops frostingFader and then sets
					// blinkView visible, so the label ends up shown whatever the timer last did to
					// it.
					switch (newState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.frostingFader != null
								&& activity.blinkView != null) {
							activity.frostingFader.stop();
							activity.blinkView
									.setVisibility(View.VISIBLE);
						}
						if (activity.progressBar != null) {
							activity.progressBar.setProgress(0);
						}
						activity.setProgressInfo("0:00");
						break;
					case Stopped:
						// onStop nulls progressBar, so it is looked up again here before being
						// reset to 0.
						if (activity.progressBar == null) {
							activity.progressBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.progressBar != null) {
							activity.progressBar.setProgress(0);
						}
						activity.setProgressInfo("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.frostingFader != null
								&& activity.blinkView != null) {
							activity.frostingFader.stop();
							activity.blinkView
									.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it is not already the no_track text, so
						// that placeholder stays on screen after a stop.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing: {
						// initAudioService reloads the duration and position for the new track and
						// reposts the progress updater.
						activity.initAudioService();
						activity.updatePlayPauseButtons(true);
						if (activity.frostingFader != null
								&& activity.blinkView != null) {
							activity.frostingFader.stop();
							activity.blinkView
									.setVisibility(View.VISIBLE);
						}
						break;
					}
					// Paused starts frostingFader and, unlike the other states, leaves blinkView's
					// visibility to the timer.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.frostingFader != null) {
							activity.frostingFader.start();
						}
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so that row views are rebuilt
					// against the new player state.
					BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (activity.progressBar != null) {
						int position = intent
								.getIntExtra(
										"com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION",
										0);
						activity.progressBar.setProgress(position);
						activity.setProgressInfo(TimeFormatter
								.format(position));
					}
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String text = intent
							.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
					// Empty or missing text becomes no_track. While the service is Stopped, any
					// other text is replaced by "" unless the title currently shows no_track, in
					// which case the new text is shown.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							text = "";
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
					String errMsg = intent
							.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
					if (errMsg != null) {
						activity.setTrackTitle(errMsg);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio83080 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private SetRingtoneReceiver setRingtoneReceiver;

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83080 activity;

		/**
		 * Constructs a new receiver.
		 * 
		 * @param parentActivity
		 *            The activity to be controlled by this receiver.
		 */
		public SetRingtoneReceiver(Audio83080 parentActivity) {
			activity = parentActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Handles the playlist manager's broadcasts. LOADED and EXPANDED install the manager's current
	 * playlist with the stored repeat mode and play order, sync it with the audio service, and
	 * refresh the list and indicators. LOADED also saves the playlist and restarts frostingFader
	 * for a Paused player, while EXPANDED hides the spinner. NOT_LOADED falls back to expanding
	 * from the track arrays, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83080 activity;

		/**
		 * Constructs a new receiver.
		 * 
		 * @param parentActivity
		 *            The activity to be controlled by this receiver.
		 */
		public PlaylistManagerReceiver(Audio83080 parentActivity) {
			activity = parentActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before activity.playlist is replaced: false with no service, true when
				// the service holds no playlist, and otherwise whether the service's playlist is
				// the same as the screen's old playlist.
				boolean playingPlaylist = (activity.audioService != null ? activity.audioService
						.getPlaylist() != null ? activity.audioService.getPlaylist().isSamePlaylist(
						activity.playlist) : true
						: false);
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getPlaylistMode();
				Playlist playlist = Audio83080_PlaylistManager
						.getCurrentPlaylist();
				// A null current playlist leaves the screen as it was, without a sync, save or
				// control refresh.
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// Save the loaded playlist:
					activity.savePlaylist();

					if (playingPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
					// The new playlist may now satisfy canSeek, so the controls are reinitialised
					// and a Paused player gets its timer restarted.
					activity.initAudioService();
					if (activity.audioService != null) {
						if (activity.canSeek()) {
							if (activity.audioService.getState() == PlaybackState.Paused) {
								if (activity.frostingFader != null) {
									activity.frostingFader.start();
								}
							}
						}
					}
				}
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A saved playlist that could not be loaded is rebuilt through expansion, which
				// shows the spinner again.
				activity.expandPlaylist();
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean playingPlaylist = (activity.audioService != null ? activity.audioService
						.getPlaylist() != null ? activity.audioService.getPlaylist().isSamePlaylist(
						activity.playlist) : true
						: false);
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getPlaylistMode();
				Playlist playlist = Audio83080_PlaylistManager
						.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (playingPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
				}
				// The spinner is hidden even when the manager had no playlist to give.
				activity.hideProgressAction();
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusText = intent
						.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");

				if (statusText != null) {
					// valueOf throws for a status name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Brings the given playlist in line with the playlist of the audio
	 * service and hands it to the service.
	 */
	private void syncWithService(Playlist source) {
		if (audioService != null && source != null) {
			Playlist target = audioService.getPlaylist();
			if (target != null) {
				// The comparison is against the playlist field, not source. When they differ, the
				// service's playlist must still be the same playlist as source, otherwise nothing
				// is handed over.
				if (!target.isIdentical(playlist)) {
					if (!target.isSamePlaylist(source)) {
						return;
					}
					// Same playlist with differing content. The service's index is kept only if the
					// source holds the item the service is actually playing at that index.
					// Otherwise the source is searched for that item, first as an item and then by
					// URI. The index becomes -1 when the service has no current item.
					int currentTrack = target.getCurrentIndex();
					if (currentTrack == -1
							|| !AudioItem.isSameItem(source.getItem(currentTrack),
									audioService.getCurrentItem())) {
						AudioItem currentEntry = audioService.getCurrentItem();
						if (currentEntry != null) {
							currentTrack = source.indexOf(currentEntry);
							if (currentTrack == -1) {
								currentTrack = source.indexOfUri(currentEntry
										.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// Example: the service is at index 3, and source holds the playing item at
					// index 5 instead of 3, so source's current index becomes 5. An index that
					// isValidIndex rejects, such as a -1 from a failed search, leaves source's own
					// index unchanged.
					if (source.isValidIndex(currentTrack)) {
						source.setCurrentIndex(currentTrack);
					}
				}
				// The service's playback state is copied onto source whether or not the contents
				// differed.
				source.setState(audioService.getState());
			}
			// Apart from the early return above, source always reaches the service, including when
			// the service held no playlist at all.
			audioService.setPlaylist(source);
			audioService.reset();
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty, and a file exists at the path
	 * the cache service gives for it. Missing inputs return false without touching the file
	 * system.
	 */
	boolean isItemInUse(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The current-time label, looked up lazily by setProgressInfo. The state receiver and
	 * frostingFader's runnable also work on it.
	 */
	TextView blinkView;
	/**
	 * Stays -1 until onCreate reads the theme from ActivityHelper.
	 */
	int themeId = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar progressBar;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private MenuItem refreshMenuItem;
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the old text instead of queuing
	 * another toast.
	 */
	private Toast statusToast = null;

	/**
	 * Switches for the context-menu entries and the share menu item; all of them start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * The playlist this screen shows. canSeek compares it with the service's playlist, and most
	 * handlers do nothing while it is null.
	 */
	Playlist playlist;
	/**
	 * The last text passed to setTrackTitle. The state receiver checks it against no_track, and it
	 * is saved across recreation as StatusText.
	 */
	String statusText;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy. Uses that
	 * skip the null check rely on canSeek or playingPlaylist having already proved it non-null.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private int rotationIndex = -1;

	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Builds "title (artist, album, year)" with empty parts and their commas left out. Example:
	 * title "Psalm 23", no artist, album "Psalms", year "1611" gives "Psalm 23 (Psalms, 1611)".
	 * With no title the URI is used, or "" if that is empty too. If the item shows its URI, it is
	 * appended after a space. A non-empty result is wrapped in the listening_to string; an empty
	 * one is returned as "".
	 */
	private String getTrackDescription(AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			if (result == null || result.length() <= 0) {
				result = item.getUri();
				if (result != null && result.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0 ? true : false);
				boolean haveAlbum = (album != null && album.length() > 0 ? true : false);
				boolean haveYear = (year != null && year.length() > 0 ? true : false);
				if ((haveArtist || haveAlbum || haveYear)) {
					result = result + " (";
					if (haveArtist) {
						result = result + artist;
						if (haveAlbum) {
							result = result + ", " + album;
						}
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveAlbum) {
						result = result + album;
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveYear) {
						result = result + year;
					}
					result = result + ")";
				}
				// The URI suffix is added only in the branch that has a title, since an item
				// without a title already shows its URI.
				if (item.shouldShowUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
		}

		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream, and that a ringtone is not being set on a device
	 * without telephony; each failure shows its own toast. Only after all of these pass is
	 * SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String externalState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(position) ? playlist
						.getItem(position) : null);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Set the ringtone in a service.
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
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
	 * Shows exactly one of play and pause. Pause appears only when isPlaying and canSeek both
	 * hold, so a service playing another playlist still shows play here. Missing buttons are
	 * looked up lazily and skipped if the layout lacks them.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = (isPlaying && canSeek()) ? true : false;

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes position the playlist's current index, hands the playlist to the service with autoplay
	 * off, and sends the play action with TRACK_INDEX set to position.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// Set up the playlist index before creating the intent.
			playlist.setCurrentIndex(position);
		}
		// The item comes from the list adapter, so position must be valid there. A null
		// item, or no service, starts nothing.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();

				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());

				intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", position);
				startService(intent);

				// Dropping the title view makes initAudioService fetch the new track's title from the
				// service.
				trackTitleView = null;

				// When the screen is not yet bound, the play intent is also used to bind and
				// initAudioService is skipped here; when it is bound, the controls refresh at
				// once.
				if (!audioServiceBound) {
					serviceBindPending = true;
					bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					initAudioService();
				}
			}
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
	 * Maps the three RingtoneManager types to display strings. Any other value throws, so callers
	 * must pass one of those constants.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	void setProgressInfo(String time) {
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(time);
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the receivers' no_track checks
	 * follow the last text set.
	 */
	final void setTrackTitle(String trackText) {
		statusText = trackText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackText);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Builds a playlist for the fixed path with the stored play order and repeat mode but without
	 * setTracks, makes it the manager's current playlist, and asks Audio83080_PlaylistManager to
	 * expand it from the four track arrays and save it to Audio83080_playlist.json.
	 * PlaylistManagerReceiver handles the EXPANDED or ERROR reply and hides the spinner shown
	 * here. If the builder returns null, a toast appears and the list is redrawn with the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83080_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist expanded = builder.setPath("Audio83080/playlist_513004_530702_83080")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expanded != null) {
			Audio83080_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83080_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83080_track_titles);
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83080_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83080_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
					"Audio83080_playlist.json");
			intent.putExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.updateList(this.getListView());
		}
	}

	/**
	 * On the first call it creates the adapter, and on later calls it only swaps the adapter's
	 * playlist. It then restores the scroll position saved by saveListPosition, defaulting to row
	 * 0 and offset 0. If relaunched is set and a service exists, it plays track 0 when the service
	 * is idle or is playing a different playlist, and then clears relaunched; with no service or
	 * playlist the flag stays for a later call.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83080));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int idx = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(idx, top);
			}
			if (relaunched) {
				if (playlist != null) {
					if (audioService != null) {
						boolean samePlaylist = playlist
								.isSamePlaylist(audioService.getPlaylist());
						if (audioService.isIdle()) {
							// Start playing from the first track in the list.
							playTrack(0);
						} else if (audioService.isPlaying() && !samePlaylist) {
							// Another playlist is active; play from the first
							// track in this list.
							playTrack(0);
						}
						relaunched = false;
					}
				}
			}
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences, with OFF as the default, and
	 * valueOf throws on an unknown stored name. Only when no preferences object is returned does
	 * it fall back to the playlist, then the service, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			result = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					result = audioService.getRepeatMode();
				} else {
					result = RepeatMode.OFF;
				}
			}
		}
		return result;
	}

	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the stored default. PlayOrder.valueOf
	 * throws on an unknown stored name.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			result = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					result = audioService.getPlayOrder();
				} else {
					result = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	/**
	 * Asks the manager to load Audio83080_playlist.json with maxAgeMilliSecs as MAX_AGE_MILLISECS.
	 * onCreate passes 86400000 ms (24 hours) or 0, and onRestart passes 86400000.
	 * PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.LOAD", null,
				this, Audio83080_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				"Audio83080_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top pixel offset so updateList can restore the same
	 * scroll position, with top 0 when the list has no children. With a playlist present, its
	 * state name and current index are stored too. commit writes before returning.
	 */
	private void saveListPosition() {
		int idx = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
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
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews() {
		// Cancelling the previous task first keeps a single sync in flight, so an older run cannot
		// overwrite the marks of a newer one.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new Audio83080PlaylistCacheSyncTask();
		loadTask.activity = this;
		loadTask.execute();
	}

	/**
	 * True only when both a service and a playlist exist and the service's playlist is the same
	 * playlist as this screen's. Seeking, the player receiver, prev and next, and the pause
	 * display all depend on it.
	 */
	final boolean canSeek() {
	    return (audioService == null || playlist == null ? false : playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * A missing telephony service counts as a phone; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tmgr == null
				|| tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Uses the service's now-playing text when its player is prepared, skipping the no_track
	 * placeholder and appending the URI when the item asks for it. Otherwise it describes this
	 * playlist's current item through getTrackDescription. If both give nothing, the app title is
	 * used; for example, no prepared player and a current index of -1 give listening_to with the
	 * app title.
	 */
	private Intent createShareIntent() {
		// Allow sharing action:
		String listeningTo = "";
		if (audioService != null && audioService.isPrepared()) {
			String playerTitle = audioService.getNowPlayingText();
			if (playerTitle != null
					&& playerTitle.length() > 0
					&& !playerTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, playerTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.shouldShowUri()) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += track.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = getTrackDescription(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Makes this playlist the manager's current playlist before starting SAVE; the intent carries
	 * only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.action.SAVE", null,
				this, Audio83080_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				"Audio83080_playlist.json");
		Audio83080_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	boolean blinkVisible = false;
	/**
	 * Posts the track-info error and reset runnables from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	Playlist songsFromMedia;
	/**
	 * A repeating timer running Audio83080VisibilityToggleRunnable. It starts on Paused and stops
	 * on the other states and in onDestroy.
	 */
	RepeatingTimer frostingFader = new RepeatingTimer(new Audio83080VisibilityToggleRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by initAudioService while the player is playing.
	 */
	Runnable progressUpdater = new Audio83080ProgressUpdateRunnable(this);

	@Override
	protected void onUserLeaveHint() {
		AudioService currentAudioService = audioService;
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts the play action at the playlist's current
	 * index, or 0 with no playlist. Pause and stop only send the service action. Prev and next go
	 * through the service only when canSeek holds; otherwise they move this playlist's own index
	 * and redraw the list, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());

					// Make sure that the index is set correctly in the playlist first.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
					if (canSeek()) {
						Intent intent = new Intent(audioService.getPreviousAction(),
								null, this, audioService.getClass());

						startService(intent);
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
				if (canSeek()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());

					startService(intent);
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
				// Any order other than SEQUENTIAL counts as shuffle on, so the toggle returns it
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF,
				// each with its own toast.
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Removes the spinner and clears any pending request, so a later onCreateOptionsMenu will not
	 * show it again.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}

	/**
	 * Any order other than SHUFFLE shows the off image.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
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
	 * Each repeat mode selects its own image, and an unmatched mode shows the off image.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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
	 * Null or empty messages are ignored.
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
	 * Applies mode to the service and to this playlist, updates the indicator, and stores the name
	 * under REPEAT_MODE, where getRepeatMode reads it back. The toast is skipped for null or empty
	 * text, which the options-menu callers pass.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the order on both this playlist and the service's playlist and stores the name under
	 * PLAYLIST_MODE. For SHUFFLE this playlist is reshuffled.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist currentGlobalPlaylist = (audioService != null ? audioService
				.getPlaylist() : null);
		if (currentGlobalPlaylist != null) {
			currentGlobalPlaylist.setPlayOrder(mode);
			// The service's playlist is reshuffled only when it does not already have the same
			// order as this playlist, or always when there is no local playlist.
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !currentGlobalPlaylist.hasSameOrder(playlist) : true)) {
				currentGlobalPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * If the refresh item exists the spinner shows now; otherwise the request waits in
	 * progressActionPending for onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// If the controls view stub exists, inflate it as well:
		ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsView != null) {
			musicControlsView.setLayoutResource(R.layout.music_controls);
			musicControlsView.setInflatedId(View.NO_ID);
			View inflatedView = musicControlsView.inflate();
			if (inflatedView == null) {
				musicControlsView.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// If ColorParser throws IllegalArgumentException, the title keeps its layout
					// colour.
					try {
						int titleColor = ColorParser.parseColor(
								"#bebebe");
						titleView.setTextColor(titleColor);
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		// Each control uses this activity as its click listener, and onClick tells them apart by
		// view id. Views missing from the layout are skipped.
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
		View shuffleIndicatorBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		View backgroundView = (View) findViewById(R.id.background_frosting);
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoShowingOnRestart = false;
		// Restores the track-info dialog fields, the title and the menu flags.
		// trackInfoShowingOnRestart is true when the dialog was showing or a fetch was in
		// progress, and it then forces a fresh playlist load below.
		if (savedInstanceState != null) {
			trackInfoShowingOnRestart = songInfoVisible = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoShowingOnRestart = true;
			}
			songInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			songInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			songInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			songInfoGenre = savedInstanceState.getString("TrackInfoYear");
			songInfoStreamDetails = savedInstanceState
					.getString("TrackInfoShoutcast");
			songInfoLocation = savedInstanceState
					.getString("TrackInfoDescription");
			scrollOffset = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		relaunched = false;
		// When the manager is idle, an expandable playlist is loaded from its saved file with the
		// refresh item enabled, and a non-expandable one is built straight from the four track
		// arrays and shown. While the manager is busy, only the flags are set and a running
		// expansion shows the spinner; the manager's broadcast then supplies the playlist.
		boolean mgrBusy = Audio83080_PlaylistManager.isLoadingOrExpanding(this);
		if (!mgrBusy) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83080_track_types,
					R.array.Audio83080_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86400000 ms (24 hours) normally, but 0 when track info was
				// showing or being fetched.
				long maxAgeMillis = (!songInfoVisible && !trackInfoShowingOnRestart ? 86400000L
						: 0L);
				loadPlaylist(maxAgeMillis);
			} else {
				PlaylistExpander builder = new PlaylistExpander(this);
				playlist = builder.setPath("Audio83080/playlist_513004_530702_83080").setTracks(this,
						R.array.Audio83080_track_files,
						R.array.Audio83080_track_titles,
						R.array.Audio83080_track_descriptions,
						R.array.Audio83080_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateList(list);
			}
		} else {
			// Without saved state the flags are recomputed; with saved state the restored values
			// are kept.
			if (savedInstanceState == null) {
				// Use a temporary playlist type until the playlist manager has
				// the updated info after expansion.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83080_track_types,
						R.array.Audio83080_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83080_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.applyTo(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotationIndex = display.getRotation();
		}
	}

	/**
	 * Each item's id is the list row, not the playlist index, so onContextItemSelected adds
	 * listOffset again. The group id picks the action: 6 track info, 1 ringtone (only on telephony
	 * devices), 2 notification sound, 3 alarm and 4 share. A row outside the playlist gets no
	 * items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adjust for the list offset:
		AdapterView.AdapterContextMenuInfo mytarget = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = mytarget.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				String titleStr = "";
				if (item != null) {
					titleStr = item.getTitle();
					menu.setHeaderTitle(titleStr);

					menu.add(6, mytarget.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled && isPhoneDevice()) {
					menu.add(1, mytarget.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, mytarget.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, mytarget.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, mytarget.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog 0 comes from AboutDialogFactory. Dialog 2 shows the fetched track info. Dialog 3 is
		// the cancellable progress shown while the info is fetched.
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: {
			// The view is kept in trackInfoView so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater
					.from(this)
					.inflate(R.layout.audio_track_info,
							null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio83080DismissClickListener(this))
					.setOnCancelListener(new Audio83080DismissCancelListener(this))
					.create();
			break;
		}
		case 3: {
			ProgressDialog d = new ProgressDialog(this);
			dialog = d;
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(new Audio83080LoadCancelListener(this));
			break;
		}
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

		// The share provider gets its intent only here, so the shared text describes the track at
		// the time the menu was created.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only while needRefreshAction holds, and a spinner requested
		// earlier is shown once the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the timer, cancels any track-info fetch, and drops the service reference and the album
	 * art drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService currentAudioService = audioService;

		if (frostingFader != null) {
			frostingFader.stop();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int listPosition, long keyId) {
		// Adjust for the list offset:
		int position = listPosition + listOffset;
		// The row plus listOffset gives the playlist index, and negative results are ignored.
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(list, v, listPosition, keyId);
	}

	/**
	 * The item id holds the list row and the group id the action. Group 6 stores the item and
	 * opens dialog 3, and onPrepareDialog starts the fetch. Groups 14 and 15 play the track.
	 * Groups 16 and 17 pause or stop, and 18 rewinds. Group 4 shares text from
	 * getTrackDescription, and 1 to 3 set a ringtone, notification or alarm sound. Groups 11 and
	 * 12 download with or without autoplay, 13 cancels a download, and 19 deletes the cached file.
	 * Id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			handled = true;

			// Adjust for the list offset:
			int position = itemId + listOffset;

			switch (item.getGroupId()) {
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						track.getType().isLiveStream();
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Acts only when the service holds this playlist and position is its current
					// index, so a menu opened on any other row does nothing.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());

						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());

						startService(intent);
					}
				}
				break;
			case 18:
				// Cache progress is reset to 0 for the row's URI whether or not it is the playing
				// track, and the list redraws only when something was changed.
				boolean updateTrackList = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						updateTrackList = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							updateTrackList = true;
						}
					}
				}
				if (updateTrackList) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem tinfo = playlist.getItem(position);
						if (tinfo != null) {
							String listeningTo = getTrackDescription(tinfo);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									listeningTo);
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
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						boolean isLiveStream = (track.getType().isLiveStream());
						// Only downloadable, non-live items are fetched. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent starts the service with the
						// URI and AUTOPLAY set to true.
						if (track.isDownloadable() && !isLiveStream) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track
										.getUri());
								downloadIntent
										.putExtra(
												"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
												true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						boolean isLiveStream = (track.getType().isLiveStream());
						// Same path as group 11, with autoplay off.
						if (track.isDownloadable() && !isLiveStream) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track
										.getUri());
								downloadIntent
										.putExtra(
												"com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
												false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						// Without a bound cache service, the delete is sent as a DELETE intent
						// carrying the URI.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.draralio.audio.bible.kjv.offline.extra.FROM_URI", track
									.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());

				startService(intent);
			}
			break;
		// The scroll position is saved first so that updateList can restore it once the expansion
		// rebuilds the list.
		case R.id.refresh:
			handled = true;
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(createShareIntent());
			break;
		// The shuffle items leave handled false, so they are also passed to ActivityHelper and the
		// superclass afterwards.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when there is a playlist. Without one nothing
		// changes and the item falls through to ActivityHelper and the superclass.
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
			if (playlist != null) {
				AudioService currentAudioService = audioService;
				if (canSeek()) {
					currentIndex = currentAudioService.getPlaylist().getCurrentIndex();
				}
			}
			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				// currentIndex is a playlist index, so listOffset is subtracted to get the list
				// row.
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		if (!handled) {
			if (!ActivityHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Saves the list position every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills each row from the songInfo fields, hiding the heading, divider and text
	 * together when a value is null or empty, and a missing title shows track_has_no_title
	 * instead. Dialog 3 starts a fetch for trackInfoItem: live streams use RemoteInfoTask on the
	 * URI, assets use AssetInfoTask on the file opened from the playlist folder, and other items
	 * use MetadataExtractTask on the URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (songInfoVisible && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (songInfoTitle != null && songInfoTitle.length() > 0) {
						titleTextView.setText(songInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistViewHdr = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artistViewDivider = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (songInfoArtist != null && songInfoArtist.length() > 0) {
					if (artistViewHdr != null) {
						artistViewHdr.setVisibility(View.VISIBLE);
					}
					if (artistViewDivider != null) {
						artistViewDivider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(songInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistViewHdr != null) {
						artistViewHdr.setVisibility(View.GONE);
					}
					if (artistViewDivider != null) {
						artistViewDivider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumViewHdr = (View) trackInfoView.findViewById(R.id.album_heading);
				View albumViewDivider = (View) trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (songInfoAlbum != null && songInfoAlbum.length() > 0) {
					if (albumViewHdr != null) {
						albumViewHdr.setVisibility(View.VISIBLE);
					}
					if (albumViewDivider != null) {
						albumViewDivider.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(songInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumViewHdr != null) {
						albumViewHdr.setVisibility(View.GONE);
					}
					if (albumViewDivider != null) {
						albumViewDivider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearViewHdr = (View) trackInfoView.findViewById(R.id.year_heading);
				View yearViewDivider = (View) trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				// songInfoGenre fills the year row, matching the TrackInfoYear key it is saved and
				// restored under.
				if (songInfoGenre != null && songInfoGenre.length() > 0) {
					if (yearViewHdr != null) {
						yearViewHdr.setVisibility(View.VISIBLE);
					}
					if (yearViewDivider != null) {
						yearViewDivider.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(songInfoGenre);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearViewHdr != null) {
						yearViewHdr.setVisibility(View.GONE);
					}
					if (yearViewDivider != null) {
						yearViewDivider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastViewHdr = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastViewDivider = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (songInfoStreamDetails != null && songInfoStreamDetails.length() > 0) {
					if (shoutcastViewHdr != null) {
						shoutcastViewHdr.setVisibility(View.VISIBLE);
					}
					if (shoutcastViewDivider != null) {
						shoutcastViewDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(songInfoStreamDetails);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastViewHdr != null) {
						shoutcastViewHdr.setVisibility(View.GONE);
					}
					if (shoutcastViewDivider != null) {
						shoutcastViewDivider.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionViewHdr = (View) trackInfoView.findViewById(R.id.description_heading);
				View descriptionViewDivider = (View) trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (songInfoLocation != null && songInfoLocation.length() > 0) {
					if (descriptionViewHdr != null) {
						descriptionViewHdr.setVisibility(View.VISIBLE);
					}
					if (descriptionViewDivider != null) {
						descriptionViewDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(songInfoLocation);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted rather than run here, so it happens after the
							// dialog's content has been set.
							scrollView.post(new ScrollToOffsetTask(this, scrollView));
						}
					}
				} else {
					if (descriptionViewHdr != null) {
						descriptionViewHdr.setVisibility(View.GONE);
					}
					if (descriptionViewDivider != null) {
						descriptionViewDivider.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem track = trackInfoItem;

			if (track != null) {
				if (track.getType().isLiveStream()) {
					trackInfoItem = track;
					Audio83080StreamMetadataCallback callback = new Audio83080StreamMetadataCallback(
							this, track);
					RemoteInfoTask metadataTask = new RemoteInfoTask(
							callback);
					trackInfoTask = metadataTask;
					metadataTask.execute(new String[] { track.getUri() });
				} else {
					trackInfoItem = track;
					Audio83080TrackInfoCallback callback = new Audio83080TrackInfoCallback(
							this, track);

					if (track.isAsset()) {
						AssetInfoTask assetLoader = new AssetInfoTask(callback);
						trackInfoTask = assetLoader;
						try {
							String objName = track.getUri();
							String currentDirectory = playlist != null ? playlist.getFolder() : null;
							// Example: folder "Audio83080" and URI "a.mp3" give
							// "Audio83080/a.mp3", while a null or empty folder uses the URI alone.
							String assetPath = currentDirectory != null
									&& !"".equals(currentDirectory) ? currentDirectory + "/" + objName : objName;
							assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException ex) {
							// If the asset cannot be opened, the task and item are cleared and
							// ResetInfoRunnable is posted instead of running inside
							// onPrepareDialog.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetInfoRunnable(
										this, track));
							}
						}
					} else {
						MetadataExtractTask downloadTask = new MetadataExtractTask(callback);
						trackInfoTask = downloadTask;
						downloadTask.execute(new String[] { track.getUri() });
					}
				}
			} else {
				// With no item to inspect, Audio83080TrackInfoErrorRunnable is posted to the handler.
				if (handler != null) {
					handler.post(new Audio83080TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu item that matches the stored play order and repeat mode each time the
	 * menu is shown. Any order other than SEQUENTIAL checks shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
			if (shuffleSubMenu != null) {
				PlayOrder currentShuffleMode = getPlaylistMode();
				boolean checkShuffleOff = currentShuffleMode == PlayOrder.SEQUENTIAL;
				MenuItem shuffleOnChecked = shuffleSubMenu.findItem(checkShuffleOff ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleOnChecked != null) {
					shuffleOnChecked.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatModeMenu = repeatMode.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode currentRepeatMode = getRepeatMode();
				int repeatModeItemId;
				switch (currentRepeatMode) {
				case OFF: repeatModeItemId = R.id.repeat_mode_off; break;
				case ONE_TRACK: repeatModeItemId = R.id.repeat_mode_single; break;
				case ALL_TRACKS: repeatModeItemId = R.id.repeat_mode_all; break;
				default: repeatModeItemId = R.id.repeat_mode_off; break;
				}
				MenuItem repeatModeChecked = repeatModeMenu.findItem(repeatModeItemId);
				if (repeatModeChecked != null) {
					repeatModeChecked.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the manager's saved status decides the refresh: EXPANDED expands
	 * again, SAVED reloads with a 24-hour maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio83080_PlaylistManager.readStatus(this);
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
		// Only the list state is taken here; onResume applies it.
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
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", songInfoVisible);
		// The offset is read only while the dialog is visible. Otherwise no offset is saved, and
		// onCreate falls back to 0.
		if (songInfoVisible && trackInfoView != null) {
			View scrollView = (View) trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollOffset = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollOffset);
			}
		}
		// These need to be persisted to avoid losing the information if the UI is restored:
		outState.putString("TrackInfoTitle", songInfoTitle);
		outState.putString("TrackInfoAlbum", songInfoAlbum);
		outState.putString("TrackInfoArtist", songInfoArtist);
		outState.putString("TrackInfoYear", songInfoGenre);
		outState.putString("TrackInfoShoutcast", songInfoStreamDetails);
		outState.putString("TrackInfoDescription", songInfoLocation);
		outState.putBoolean("StartProgressWhenActionReady",
				progressActionPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent and binds the cache service, each only when it
	 * is neither bound nor already requested. It then registers the three receivers if they are
	 * not registered and refreshes the controls. onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActivityHelper.updateActionBar(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences
				.getPlayerType(this);

		if (!audioServiceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent initIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START",
					null, this, AudioService.class);

			initIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(initIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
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
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83080.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// On a first start audioService is still null here, so this call only disables the seek
		// bar.
		initAudioService();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the cache-sync task.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio83080_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds if bound or a bind is pending, and resets the flags so the next onStart binds
		// again.
		if (audioServiceBound || serviceBindPending) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			serviceBindPending = false;
		}
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so that the next initAudioService and setTrackTitle look
		// them up again and fetch a fresh title.
		trackTitleView = null;
		progressBar = null;

		hideProgressAction();

		LifecycleHelper.onStop(this);
	}
}
