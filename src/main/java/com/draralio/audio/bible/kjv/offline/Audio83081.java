/*
 * Shows the bundled audio playlist as a list with player controls, playing through a bound
 * AudioService and downloading through a bound AudioCacheService. An expandable playlist is loaded
 * or expanded by the Audio83081_PlaylistManager service, which answers with broadcasts for
 * Audio83081$PlaylistManagerReceiver; any other playlist is built directly from resource arrays.
 * Controls send intents to the audio service, whose broadcasts come back through
 * Audio83081$AudioServiceReceiver and update the seek bar, buttons and title. onStart binds the
 * services and registers receivers, and onStop undoes both. Shuffle and repeat modes are kept in
 * shared preferences and copied to the activity's playlist and to the service.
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

public class Audio83081 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sAutoPlayEnabled = true;
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds the dialog for each id and
	 * onPrepareDialog fills it or starts its work each time it is shown.
	 */
	protected static final int DIALOG_ABOUT = 0;
	protected static final int DIALOG_TRACK_INFO = 2;
	protected static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Decides in onCreate, with the "classic" key, whether the action bar shows home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Context-menu group ids. onCreateContextMenu adds items with the raw list position as item
	 * id, and onContextItemSelected adds listOffset to get the playlist index. Groups 1, 2, 3, 4
	 * and 6 are the ones onCreateContextMenu adds.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_CACHE_AND_PLAY_AUDIO = 11;
	private static final int GROUP_CACHE_AUDIO = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY_AUDIO = 14;
	private static final int GROUP_ALT_PLAY_AUDIO = 15;
	private static final int GROUP_PAUSE_AUDIO = 16;
	private static final int GROUP_STOP_AUDIO = 17;
	private static final int GROUP_RESET_PROGRESS = 18;
	private static final int GROUP_DELETE_AUDIO = 19;

	/**
	 * -1 means no theme resolved yet. onCreate then asks ActivityHelper, and the id is reused for
	 * action bar styling and for the app title in share text.
	 */
	int themeId = -1;
	/**
	 * Read again from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast that showToast reuses, so a new message changes the text of the same toast instead
	 * of creating another one.
	 */
	private Toast statusToast = null;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Cached views are looked up by id on first use. onStop drops seekBar and trackTitleView so
	 * they are found again after the next start.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;

	boolean cacheServiceBound;
	/**
	 * When audioCacheService is null, the download and delete context actions send intents to
	 * AudioCacheService instead of calling it.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheServiceConnection = new Audio83081CacheServiceConnection(this);
	/**
	 * Set when bindService is called and cleared in onStop. Together with cacheServiceBound it
	 * keeps onStart from binding twice while a bind is pending.
	 */
	private boolean cacheBindRequested = false;
	/**
	 * Task that syncs cache marks with the services. refreshViews replaces it and onStop cancels
	 * it.
	 */
	private Audio83081PlaylistCacheSyncTask preparationTask;

	AudioService audioService;
	boolean isServiceBound = false;
	/**
	 * Marks a bindService call that may not have connected yet. onStart skips binding and onStop
	 * unbinds when either this or isServiceBound is set.
	 */
	private boolean serviceBindRequested = false;
	private ServiceConnection audioServiceConnection = new Audio83081AudioServiceConnection(this);
	private Audio83081$AudioServiceReceiver audioServiceReceiver;

	private Audio83081$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * These switches gate the ringtone, notification, alarm and share context items and the share
	 * action; all of them start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private Audio83081$PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	String statusText;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh action when the options menu has one. While it is null, showProgressIndicator
	 * can only record the request in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * True for an expandable playlist, which keeps the refresh action in the options menu.
	 */
	private boolean needRefreshAction;
	private boolean playlistIsExpandable;
	/**
	 * Set to false in onCreate. When it is true, updateListAdapter starts track 0 once and clears
	 * it.
	 */
	boolean autoPlayPending;
	boolean autoPlayOnStart = false;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when a row is selected by
	 * playlist index.
	 */
	private int listOffset;

	/**
	 * Posts track-info results so they run on the main thread after onPrepareDialog returns.
	 */
	private final Handler mainHandler = new Handler();

	private View trackInfoView;
	/**
	 * Track info shown in the info dialog. These values survive recreation through the instance
	 * state, and trackInfoScrollY brings back the description's scroll position.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being loaded while the progress dialog shows. A non-null value saved in
	 * the state makes onCreate treat a dialog as open.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info loader, cancelled in onDestroy.
	 */
	Cancelable infoLoadTask;

	/**
	 * Display rotation read in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Timer that runs the blink runnable while playback is paused; startBlinking and stopBlinking
	 * control it.
	 */
	RepeatingTimer titleScroller = new RepeatingTimer(new Audio83081BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar while the service plays.
	 */
	Runnable seekUpdater = new Audio83081ProgressUpdateRunnable(this);
	PlaylistTask pendingLoadTask;

	/**
	 * Builds the text/plain ACTION_SEND intent used by the share action and the share menu item. A
	 * prepared service supplies the text from its now-playing text, wrapped in listening_to, with
	 * the item's URI appended after a space when shouldShowUri is true. Otherwise the playlist's
	 * current item is formatted by buildNowPlayingText. Example: service text "T" gives
	 * listening_to of "T". When all this yields nothing, listening_to of the app title is used.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		if (this.audioService == null || !this.audioService.isPrepared()) {
			// Index -1 means the playlist has no current track, which leaves the text empty.
			if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
			}
		} else {
			String trackName = this.audioService.getNowPlayingText();
			String text;
			// A blank text or the no_track message is not shared. A URI with no usable name is
			// shared bare, without the listening_to wrapper.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
				text = this.getString(R.string.listening_to, new Object[]{trackName});
			} else {
				text = "";
			}

			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}

				text = text + item.getUri();
			}

			nowPlayingText = text;
		}

		if (nowPlayingText.length() == 0) {
			nowPlayingText = this.getString(R.string.listening_to, new Object[]{ActivityHelper.getAppTitle(this, this.themeId)});
		}

		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
		return shareIntent;
	}

	/**
	 * Builds "title (artist, album, year)", skipping empty parts and leaving out the parentheses
	 * when all three are empty. Example: title "T", artist "A", year "Y", no album gives "T (A,
	 * Y)". A web link's URI follows after a space. With no title, only the URI is used. A non-empty
	 * result is wrapped in the listening_to string; otherwise an empty string is returned.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title = title + " (";
					if (hasArtist) {
						title = title + artist;
						if (hasAlbum) {
							title = title + ", " + album;
						}

						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasAlbum) {
						title = title + album;
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}

					title = title + ")";
				}

				if (item.shouldShowUri()) {
					if (title.length() > 0) {
						title = title + " ";
					}

					title = title + item.getUri();
				}

				nowPlayingText = title;
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}

		return nowPlayingText.length() > 0 ? this.getString(R.string.listening_to, new Object[]{nowPlayingText}) : "";
	}

	/**
	 * Asks SetRingtoneService to use the playlist item at position as the sound of the given
	 * RingtoneManager type. Checks run in order: external storage mounted, a playlist exists, the
	 * index is valid, the item is not a live stream, and for TYPE_RINGTONE the device has a phone
	 * radio. Each failed check shows a long toast and sends nothing. The result arrives as a
	 * RINGTONE_SET or ERROR broadcast.
	 */
	private void setAsRingtone(int position, int type) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or absent storage
		// fails this check.
		boolean sdCardPresent = "mounted".equals(Environment.getExternalStorageState());
		if (sdCardPresent) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						String label = this.getRingtoneTypeLabel(type);
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{label}), Toast.LENGTH_LONG).show();
					} else if (!this.hasTelephony() && type == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intentToService = new Intent(this, SetRingtoneService.class);
						intentToService.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist folder goes along with the item, because asset URIs are
						// relative to it (see onPrepareDialog).
						String folder = this.playlist.getFolder();
						intentToService.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", folder);
						intentToService.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intentToService);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String label = this.getRingtoneTypeLabel(type);
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{label}), Toast.LENGTH_LONG).show();
		}
	}

	// True unless the device reports no phone radio.
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) this.getSystemService("phone");
		// A null TelephonyManager also counts as having telephony.
		return telephony == null || telephony.getPhoneType() != 0;
	}

	/**
	 * Asks the playlist manager service to load the saved Audio83081_playlist.json, passing
	 * maxAgeMillis as MAX_AGE_MILLISECS; onCreate passes 0 or one day. Its answer is handled by
	 * Audio83081$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.LOAD", null, this, Audio83081_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83081_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Applies a play order to the activity's playlist and to the service's playlist, shuffling
	 * them on SHUFFLE. It then updates the indicator, stores the mode name under PLAYLIST_MODE and
	 * shows message when it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist audioPlaylist;
		if (this.audioService != null) {
			audioPlaylist = this.audioService.getPlaylist();
		} else {
			audioPlaylist = null;
		}

		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			// The service's playlist is shuffled only when there is no activity playlist or its
			// order differs from the one the activity's playlist now has. A service playlist that
			// hasSameOrder reports as matching is not reshuffled.
			if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !audioPlaylist.hasSameOrder(this.playlist))) {
				audioPlaylist.shuffle();
			}
		}

		this.updateShuffleIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The mode is stored by enum name, which getPlaylistMode turns back with
				// PlayOrder.valueOf; renaming a constant breaks values already stored.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist where they exist. It then
	 * updates the indicator and stores the name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		RepeatMode repeatMode = mode;
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		this.updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created once with empty text; later calls only change its text and show
			// it again. A null or empty message does nothing.
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.statusToast != null) {
				this.statusToast.setText(message);
				this.statusToast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and the service is playing this
	 * activity's playlist; in every other case play shows and pause hides. Each button is looked
	 * up by id on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = false;
		if (playing && this.isPlayingPlaylist()) {
			isPlaying = true;
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Makes index the current track and asks the service to play it. The index must be a list
	 * adapter position, since the adapter is read without a null check. The service gets the
	 * activity's playlist, is reset and has auto-play turned off before the play intent with
	 * TRACK_INDEX is sent. Nothing is sent when the adapter has no item there or audioService is
	 * null.
	 */
	private void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.reset();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);

			this.startService(intent);
			// Dropping the cached title view makes the next refreshSeekBar with a prepared service
			// write the service's now-playing text into the title.
			this.trackTitleView = null;
			// Without a live binding, the play intent is also used to bind. When already bound,
			// the seek bar is refreshed at once.
			if (!this.isServiceBound) {
				this.serviceBindRequested = true;
				this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				this.refreshSeekBar();
			}
		}

	}

	private void setTotalTime(String timestamp) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}

		if (this.totalTimeView != null) {
			this.totalTimeView.setText(timestamp);
		}

	}

	/**
	 * Maps the three RingtoneManager types to their labels for toasts. Any other type throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				label = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return label;
	}

	/**
	 * Writes the elapsed time. The view is looked up on first use, and the call is ignored while
	 * the layout has no time_current view.
	 */
	void setCurrentTime(String timestamp) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(timestamp);
		}

	}

	final void setTrackTitle(String nowPlayingText) {
		// statusText is stored even when no title view is found, because the receivers compare it
		// with no_track and onSaveInstanceState keeps it.
		this.statusText = nowPlayingText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(nowPlayingText);
		}

	}

	/**
	 * Rebuilds the playlist from the bundled track arrays with the playlist manager's EXPAND
	 * action. PlaylistExpander builds a playlist without tracks that carries the stored modes, and
	 * it is placed in setCurrentPlaylist before the service starts. The intent carries the
	 * resource ids of the files, titles, descriptions and types, the save filename and
	 * SAVE_AFTER_EXPANDING. The refresh progress then shows until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio83081_PlaylistManager.class);
		Playlist playlist = (new PlaylistExpander(this)).setPath("Audio83081/playlist_513004_530702_83081").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			Audio83081_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83081_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83081_track_titles);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83081_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83081_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83081_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showProgressIndicator();
		} else {
			// When the builder returns null, the current playlist stays and is bound to the list
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListAdapter(this.getListView());
		}

	}

	/**
	 * Reads REPEAT_MODE from preferences and defaults to OFF when it is unset. A stored name that
	 * matches no constant makes valueOf throw. The playlist, service and OFF fallbacks below are
	 * used only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		RepeatMode repeatMode = null;
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		PlayOrder playlistMode = null;
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view so updateListAdapter can restore
	 * the scroll exactly. Example: row 12 scrolled 30 pixels under the top gives listIndex 12 and
	 * listTop -30. With a playlist, its state name and current index are saved as well.
	 */
	private void savePosition() {
		int position = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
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
		if (this.preparationTask != null) {
			this.preparationTask.cancel(true);
		}
		// A new task object is created for each run instead of running the old one again.
		this.preparationTask = new Audio83081PlaylistCacheSyncTask();
		this.preparationTask.activity = this;
		this.preparationTask.execute();
	}

	/**
	 * True only when both the service and a playlist exist and isSamePlaylist matches the
	 * service's playlist. Most controls and all of AudioServiceReceiver's updates depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * With the refresh action present, this puts the indeterminate progress view in it. Otherwise
	 * it only sets refreshInProgress, so onCreateOptionsMenu shows the progress once the item
	 * exists.
	 */
	private void showProgressIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}

	}

	final void hideProgressIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView((View) null);
		}

		// This also clears a pending request, so a menu built later shows no progress.
		this.refreshInProgress = false;
	}

	/**
	 * Brings the seek bar, times, title and buttons in line with the service. The bar is looked up
	 * again on each call because onStop clears the field. It is enabled only while the service
	 * plays this playlist, and before the service is prepared it sits at 0.
	 */
	final void refreshSeekBar() {
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					int progress;
					String time;
					if (this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}

					progress = this.audioService.getPosition();
					// -1 from getPosition or getDuration means unknown and is shown as 0:00.
					if (progress != -1) {
						this.seekBar.setProgress(progress);
						time = TimeFormatter.format(progress);
						this.setCurrentTime(time);
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}

					progress = this.audioService.getDuration();
					if (progress != -1) {
						time = TimeFormatter.format(progress);
						this.setTotalTime(time);
					} else {
						this.setTotalTime("0:00");
					}

					if (this.audioService.isPlaying()) {
						// Removing the pending updater first keeps repeated refreshes from
						// stacking several of them; a new one is posted 1000 ms ahead.
						this.seekBar.removeCallbacks(this.seekUpdater);
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				// A new change listener is attached on every refresh while the service plays this
				// playlist.
				this.seekBar.setOnSeekBarChangeListener(new Audio83081SeekBarChangeListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}

	}

	/**
	 * Saves the activity's playlist to Audio83081_playlist.json with the manager's SAVE action.
	 * The playlist is handed over through setCurrentPlaylist, which is why that call comes before
	 * startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.action.SAVE", null, this, Audio83081_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83081_playlist.json");
		Audio83081_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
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
	 * Dispatches the control buttons and the shuffle and repeat indicators by view id; a null view
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Play always hands the activity's playlist to the service and resets it, then
					// plays the playlist's current index, or 0 without a playlist. PLAYER_TYPE 0
					// is the same value onStart binds with.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.reset();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int index = 0;
					if (this.playlist != null) {
						index = this.playlist.getCurrentIndex();
					}

					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service.
				// Otherwise only the playlist's current index moves and the rows are redrawn, so
				// the next play starts from there.
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else {
				RepeatMode repeatMode;
				PlayOrder order;
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, each
				// time with a toast.
				if (id == R.id.indicator_shuffle_box) {
					order = this.getPlaylistMode();
					if (order == PlayOrder.SEQUENTIAL) {
						this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
					} else {
						this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
					}
				} else if (id == R.id.indicator_repeat_box) {
					repeatMode = this.getRepeatMode();
					// Repeat steps from OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF, each
					// time with a toast.
					switch (repeatMode) {
						case OFF:
							this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// Item id -1 is left to the superclass. Other ids are list positions from
		// onCreateContextMenu, turned into playlist indexes by adding listOffset; for example
		// listOffset 0 and row 4 give index 4.
		if (item.getItemId() == -1) {
			result = super.onContextItemSelected(item);
		} else {
			int offset = this.listOffset + item.getItemId();
			AudioItem ai;
			BaseAdapter adapter;
			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (this.ringtoneEnabled) {
						this.setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (this.notificationSoundEnabled) {
						this.setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM_SOUND:
					if (this.alarmSoundEnabled) {
						this.setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:
					// Shares one track using buildNowPlayingText's text, falling back to
					// listening_to with the app title; a missing playlist or item gives a toast
					// and no share.
					if (this.shareEnabled) {
						Intent intent = null;
						if (this.playlist != null) {
							ai = this.playlist.getItem(offset);
							if (ai != null) {
								String nowPlayingText = this.buildNowPlayingText(ai);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = this.getString(R.string.listening_to, new Object[]{ActivityHelper.getAppTitle(this, this.themeId)});
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				case GROUP_TRACK_INFO:
					if (this.playlist != null) {
						ai = this.playlist.getItem(offset);
						if (ai != null) {
							ai.getType().isLiveStream();
							// The item is stored before showDialog so onPrepareDialog can start
							// its info loader; onSaveInstanceState also keeps it while the load
							// runs.
							this.pendingTrackInfoItem = ai;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case GROUP_CACHE_AND_PLAY_AUDIO:
					if (this.playlist != null) {
						ai = this.playlist.getItem(offset);
						// Only downloadable, non-live items are cached. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent is sent whose AUTOPLAY
						// extra matches the third download argument, which is true here and false
						// for GROUP_CACHE_AUDIO.
						if (ai != null && ai.isDownloadable() && !ai.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(ai.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", ai.getUri());
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}
						}
					}
					break;
				case GROUP_CACHE_AUDIO:
					if (this.playlist != null) {
						ai = this.playlist.getItem(offset);
						if (ai != null && ai.isDownloadable() && !ai.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(ai.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", ai.getUri());
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
								this.startService(downloadIntent);
							}
						}
					}
					break;
				case GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs audioCacheService; there is no intent fallback here.
					if (this.playlist != null && this.audioCacheService != null) {
						ai = this.playlist.getItem(offset);
						if (ai != null) {
							this.audioCacheService.cancelDownload(ai.getUri());
						}
					}
					break;
				case GROUP_PLAY_AUDIO:
					this.playTrack(offset);
					break;
				case GROUP_ALT_PLAY_AUDIO:
					this.playTrack(offset);
					break;
				case GROUP_PAUSE_AUDIO:
					if (this.audioService != null && this.playlist != null) {
						// Pause and stop act only when the chosen row is the service's current
						// track in this playlist; other rows are ignored.
						boolean isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(offset);
						if (isCurrentTrack) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							this.startService(pauseIntent);
						}
					}
					break;
				case GROUP_STOP_AUDIO:
					if (this.audioService != null && this.playlist != null) {
						boolean isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(offset);
						if (isCurrentTrack) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							this.startService(stopIntent);
						}
					}
					break;
				case GROUP_RESET_PROGRESS:
					if (this.audioService != null && this.playlist != null) {
						boolean isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(offset);
						boolean progressReset = false;
						// For the current track, the service is reset and its player seeks to 0.
						// For any row, the cache service's stored progress for the URI is set to 0
						// when audioCacheService is set. The rows are redrawn only if a reset
						// happened.
						if (isCurrentTrack) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItemUri(offset), 0);
							}

							progressReset = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(offset), 0);
							progressReset = true;
						}

						if (progressReset) {
							adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE_AUDIO:
					if (this.playlist != null) {
						ai = this.playlist.getItem(offset);
						if (ai != null) {
							if (this.audioCacheService != null) {
								// Delete goes to the bound cache service or, without one, is sent
								// as a DELETE intent.
								this.audioCacheService.deleteItem(ai.getUri());
							} else {
								Intent deleteIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", ai.getUri());
								this.startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups are left to the superclass; every handled group ends with
					// result true.
					return super.onContextItemSelected(item);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Inflates the layout and controls, wires the click listener, applies the theme and restores
	 * saved state, then obtains the playlist by one of the three paths below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						int txtColor = ColorParser.parseColor("#bebebe");
						// A color the parser rejects leaves the default text color.
						title.setTextColor(txtColor);
					} catch (IllegalArgumentException ignored) {
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) this.findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) this.findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = this.findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = this.findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		view = this.findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		boolean showDialog = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending info load or an info dialog that was showing counts as an open dialog,
			// which makes the playlist load below ask for a max age of 0.
			showDialog = this.pendingTrackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			// refreshInProgress is restored so the next options menu can show the progress again.
			this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.autoPlayPending = false;
		// When the manager is not loading or expanding, an expandable playlist is loaded from its
		// saved file and any other playlist is built directly from the resource arrays. While the
		// manager is busy, its later broadcast supplies the playlist.
		if (!Audio83081_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio83081_track_types, R.array.Audio83081_track_files);
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours.
				long maxAgeMillis = showingTrackInfo || showDialog ? 0L : 86400000L;
				this.loadPlaylist(maxAgeMillis);
			} else {
				this.playlist = (new PlaylistExpander(this)).setPath("Audio83081/playlist_513004_530702_83081").setTracks(this, R.array.Audio83081_track_files, R.array.Audio83081_track_titles, R.array.Audio83081_track_descriptions, R.array.Audio83081_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				this.updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Only a fresh start works out the flags again; after recreation they came from
				// the saved state.
				this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio83081_track_types, R.array.Audio83081_track_files);
			}

			if (Audio83081_PlaylistManager.isExpanding(this)) {
				this.showProgressIndicator();
			}
		}

		// The volume keys control media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ScreenHelper.applyTo(this);
		Display d = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
		if (d != null) {
			this.lastRotation = d.getRotation();
		}

	}

	/**
	 * Adds the track-info item only when the row has an item, and the ringtone, notification,
	 * alarm and share items according to their flags, the ringtone item also needing a phone
	 * radio. Each item's id is the raw row position, which onContextItemSelected turns back into
	 * the playlist index. An invalid index leaves the menu empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = this.listOffset + info.position;
		if (this.playlist != null && this.playlist.isValidIndex(offset)) {
			AudioItem item = this.playlist.getItem(offset);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationSoundEnabled) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmSoundEnabled) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields and scroll view. Cancelling the progress dialog goes to
	 * CancelLoadingOnCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio83081DismissOnClickListener(this)).setOnCancelListener(new Audio83081DismissOnCancelListener(this)).create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadingOnCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem actionItem;
		if (this.shareMenuEnabled) {
			actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share provider's intent is taken from the track that is current when the
					// menu is created.
					actionProvider.setShareIntent(this.buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists, and a progress request made before
		// the menu existed is shown now.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				this.showProgressIndicator();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Unbinding and unregistering receivers happen in onStop. This method only cancels the
		// metadata load, stops the blink timer and drops references.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (this.infoLoadTask != null) {
			// Cancels the info loader that onPrepareDialog started.
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}

		this.pendingTrackInfoItem = null;
		if (this.titleScroller != null) {
			this.titleScroller.stop();
		}

		this.audioService = null;
		if (this.backgroundImageView != null) {
			// Detaches the background image's drawables from the view before the reference is
			// dropped.
			this.backgroundImageView.setImageDrawable(null);
			this.backgroundImageView.setBackgroundDrawable(null);
			this.backgroundImageView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int offset = this.listOffset + position;
		// A tap plays the tapped row's track; a negative index is ignored.
		if (offset >= 0) {
			this.playTrack(offset);
		}

		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Items handled here set menuHandled. Others, including the shuffle items and the repeat items
	 * when there is no playlist, are still passed to ActivityHelper.handleOptionsItem and then to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		byte menuHandled = 0;
		boolean result;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stopIntent);
				}

				menuHandled = 1;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so updateListAdapter can restore
				// it for the rebuilt list.
				this.savePosition();
				this.expandPlaylist();
				menuHandled = 1;
				break;
			case R.id.share:
				this.startActivity(this.buildShareIntent());
				menuHandled = 1;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					menuHandled = 1;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					menuHandled = 1;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					menuHandled = 1;
				}
				break;
			case R.id.goto_current_track:
				int currentIndex = -1;
				if (this.playlist != null) {
					AudioService audioService = this.audioService;
					if (this.isPlayingPlaylist()) {
						currentIndex = audioService.getPlaylist().getCurrentIndex();
					}
				}

				// A service playing this playlist selects its current track's row; without one,
				// the "no current track" toast.
				if (currentIndex != -1) {
					// The row is the playlist index minus listOffset.
					this.getListView().setSelection(currentIndex - this.listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				menuHandled = 1;
				break;
			default:
				break;
		}

		if (menuHandled != 0 || ActivityHelper.handleOptionsItem(this, item)) {
			result = true;
		} else if (super.onOptionsItemSelected(item)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and the current track every time the activity leaves the
		// foreground.
		this.savePosition();
		this.retainingConfig = false;
	}

	/**
	 * Runs each time a dialog is shown. For the info dialog it fills the title and shows artist,
	 * album, year, shoutcast and description, each with its heading and divider, only when that
	 * value is non-empty. For the progress dialog it starts the loader that fits the pending item:
	 * RemoteInfoTask for live streams, AssetInfoTask for assets and MetadataExtractTask otherwise,
	 * each reporting to a callback bound to the item.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View heading;
		View line;
		TextView text;
		if (id == DIALOG_TRACK_INFO) {
			// Nothing is filled until showingTrackInfo is set and the dialog view exists.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				heading = this.trackInfoView.findViewById(R.id.artist_heading);
				line = this.trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(this.trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is restored in a posted runnable so it runs after the new
							// description text has been laid out.
							sv.post(new ScrollRestoreRunnable(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					this.pendingTrackInfoItem = item;
					Audio83081StreamInfoCallback streamCallback = new Audio83081StreamInfoCallback(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(streamCallback);
					this.infoLoadTask = remoteTask;
					remoteTask.execute(new String[]{item.getUri()});
				} else {
					this.pendingTrackInfoItem = item;
					Audio83081TrackInfoCallback fileCallback = new Audio83081TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fileCallback);
						this.infoLoadTask = assetTask;

						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist's asset folder when it is
							// non-empty. Without a playlist the URI is used as is. Example: folder
							// "f" and URI "a.mp3" give "f/a.mp3".
							String assetFolder = this.playlist != null ? this.playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								path = assetFolder + "/" + path;
							}

							// openFd throws IOException for a missing or compressed asset, and
							// that ends the load at once.
							AssetFileDescriptor afd = this.getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							this.infoLoadTask = null;
							this.pendingTrackInfoItem = null;
							// The result for the failed item is posted so it applies after
							// onPrepareDialog returns.
							if (this.mainHandler != null) {
								this.mainHandler.post(new TrackInfoApplyRunnable(this, item));
							}
						}
					} else {
						MetadataExtractTask metadataTask = new MetadataExtractTask(fileCallback);
						this.infoLoadTask = metadataTask;
						metadataTask.execute(new String[]{item.getUri()});
					}
				}
			} else if (this.mainHandler != null) {
				// With no pending item, an error runnable is posted instead of starting a load.
				this.mainHandler.post(new Audio83081TrackInfoErrorRunnable(this));
			}
		}

	}

	/**
	 * Each time the menu opens, checks the shuffle and repeat submenu items that match the stored
	 * modes; a repeat mode outside the switch checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		SubMenu sm = null;
		if (mi != null) {
			sm = mi.getSubMenu();
			if (sm != null) {
				int shuffleItemId = R.id.shuffle_mode_on;
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					shuffleItemId = R.id.shuffle_mode_off;
				}

				mi = sm.findItem(shuffleItemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}

		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			sm = mi.getSubMenu();
			if (sm != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int repeatItemId;
				switch (repeatMode) {
					case OFF:
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
				}

				mi = sm.findItem(repeatItemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, reads the manager's stored status: EXPANDED starts a new
		// expansion, SAVED reloads the file with a one-day max age, and any other status does
		// nothing.
		if (this.playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio83081_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, where the list applies it once and the field is cleared so later
		// resumes don't jump back.
		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here for a configuration change and cleared again in onPause.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, the pending info item, the info dialog's values and scroll position, the
	 * progress and refresh flags and the title text, under the keys that onCreate and
	 * onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// Only a showing info dialog records its scroll position; otherwise onCreate reads the
		// default 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View sv = this.trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				this.trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds both services and registers the three receivers on each start, then brings the seek
	 * bar up to date. Each bind is skipped while a binding exists or is pending. Each receiver is
	 * registered only while its field is null, which onStop resets.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = this.getSupportActionBar();
		ActivityHelper.updateActionBar(actionBar, this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.isServiceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running; the START action carries
			// PLAYER_TYPE 0.
			this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound && !this.cacheBindRequested) {
			this.cacheBindRequested = true;
			this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheServiceConnection, BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		if (this.audioServiceReceiver == null) {
			filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			// Broadcasts sent without categories still match a filter that lists DEFAULT, since
			// intent matching only requires the intent's own categories to be in the filter.
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio83081$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Audio83081$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio83081$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		// On a first start audioService is still null, so this only disables the seek bar.
		this.refreshSeekBar();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync task, unbinds, unregisters the receivers and drops view
	 * references.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistIsExpandable && !Audio83081_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if (this.preparationTask != null) {
			this.preparationTask.cancel(true);
			this.preparationTask = null;
		}

		// A bind that was requested but has not connected is unbound too; clearing both flags lets
		// the next onStart bind again.
		if (this.isServiceBound || this.serviceBindRequested) {
			this.unbindService(this.audioServiceConnection);
			this.isServiceBound = false;
			this.serviceBindRequested = false;
		}
		if (this.cacheServiceBound || this.cacheBindRequested) {
			this.unbindService(this.audioCacheServiceConnection);
			this.cacheServiceBound = false;
			this.cacheBindRequested = false;
		}

		if (this.audioServiceReceiver != null) {

			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// The cleared views are looked up again by the setters and by refreshSeekBar.
		this.trackTitleView = null;
		this.seekBar = null;
		// Hiding also clears refreshInProgress, so a later menu shows no leftover progress.
		this.hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Binds the activity's playlist to the list, creating the PlaylistAdapter on the first call
	 * and swapping in the playlist afterwards. It then restores the scroll saved by savePosition,
	 * which is row 0 at top 0 if nothing was saved.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio83081));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}

			if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
				Playlist currentPlaylist = this.audioService.getPlaylist();
				boolean playlistMatches = this.playlist.isSamePlaylist(currentPlaylist);
				// Reads as idle, or paused on a different playlist: either starts track 0. The
				// flag is cleared either way, so this runs at most once.
				if (this.audioService.isIdle() || this.audioService.isPaused() && !playlistMatches) {
					this.playTrack(0);
				}

				this.autoPlayPending = false;
			}
		}

	}

	/**
	 * Any order outside the two cases shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}

	}

	/**
	 * Any mode outside the three cases shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}

	}

	// Shows the stored shuffle and repeat modes on the indicators.
	void refreshModeIndicators() {
		this.updateShuffleIndicator(this.getPlaylistMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}

	// Stops the blinking of the elapsed time and leaves it visible.
	void stopBlinking() {
		// Does nothing until setCurrentTime has looked up the time view.
		if (this.titleScroller != null && this.currentTimeView != null) {
			this.titleScroller.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (this.titleScroller != null) {
			this.titleScroller.start();
		}
	}

	/**
	 * Unlike refreshSeekBar, this reuses the cached bar when there is one, then writes 0:00.
	 */
	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTime("0:00");
	}

	/**
	 * A track counts as cached when audioCacheService maps its URI to a file that exists; without
	 * the service, or for a null or empty URI, the result is false.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	// Carries the service's current track and state over to a freshly loaded playlist.
	void transferPlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				// If the service's playlist is identical to this.playlist, only the state is
				// copied. If it is not even the same playlist as newPlaylist, the method returns
				// and leaves the service untouched.
				if (!current.isIdentical(this.playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}

					int index = current.getCurrentIndex();
					// If the new playlist does not hold the service's current item at the stored
					// index, the item is looked up in the new playlist, first by item and then by
					// URI. If both fail, the new playlist keeps its own index.
					if (index == -1 || !AudioItem.isSameItem(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							// Example: the service plays item X, stored at index 3, and the new
							// playlist holds X at index 5; 5 becomes the new current index.
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copying the service's state lets the rows and controls show, for example, a
				// paused track after the swap.
				newPlaylist.setState(this.audioService.getState());
			}

			// The handover and reset also happen when the service had no playlist.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.reset();
		}
	}

}
