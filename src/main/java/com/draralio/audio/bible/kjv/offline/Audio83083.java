/*
 * Runs the playlist screen of the player: a list of tracks plus play, pause, previous, next,
 * shuffle and repeat controls, a seek bar and a current time that blinks while paused. onStart
 * binds AudioService and AudioCacheService and registers three broadcast receivers, and onStop
 * releases them all, so service broadcasts reach the screen only between those calls. The list
 * comes either straight from resource arrays or, when the playlist is expandable, from
 * Audio83083_PlaylistManager, which is started with intents and hands its result back through a
 * static current playlist plus a broadcast. Shuffle and repeat modes persist in a named
 * preferences file, list position in the activity's own preferences, and the track-info fields in
 * saved instance state.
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

public class Audio83083 extends SherlockListActivity
implements View.OnClickListener
{
	private static boolean resumeAllowed = true;

	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Ids passed to showDialog: DIALOG_PREPARE_TRACK_INFO is the progress dialog whose preparation
	 * starts a metadata fetch, and DIALOG_TRACK_INFO is filled from the info fields in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PREPARE_TRACK_INFO = 3;

	/**
	 * Named preferences file holding the shuffle and repeat modes; the list position keys further
	 * down live instead in the file returned by getPreferences.
	 */
	private static final String ACTIVITY_PREFERENCES = "com.draralio.audio.bible.kjv.offline.AudioActivity";

	/**
	 * Keys of the saved instance state bundle, written in onSaveInstanceState and read back in
	 * onCreate, except the list state, which onRestoreInstanceState reads.
	 */
	private static final String SAVE_LIST_STATE = "listState";
	private static final String SAVE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVE_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String SAVE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String SAVE_STATUS_TEXT = "StatusText";
	private static final String SAVE_REFRESH_PENDING = "StartProgressWhenActionReady";
	private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Keys for the activity's own preferences: list index and top are written by saveListPosition
	 * and read by refreshListAdapter, while the two mode keys are used only with
	 * ACTIVITY_PREFERENCES.
	 */
	private static final String SAVE_LIST_INDEX = "listIndex";
	private static final String SAVE_LIST_TOP = "listTop";
	private static final String SAVE_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String SAVE_REPEAT_MODE = "REPEAT_MODE";
	private static final String SAVE_PLAYLIST_STATE = "playerState";
	private static final String SAVE_CURRENT_TRACK = "currentTrack";

	AudioService audioService;
	/**
	 * serviceStarting marks a bindService call whose connection may not have arrived yet; onStart
	 * skips binding while either flag is set and onStop unbinds when either is set, so a bind
	 * still in flight is released too.
	 */
	boolean serviceBound = false;
	private boolean serviceStarting = false;

	/**
	 * -1 means not yet resolved; onCreate fills it from the theme and the value is then reused for
	 * the action bar and for the app title in share text.
	 */
	int colorScheme = -1;
	private PlayerType playerType = PlayerType.STREAM;

	AudioCacheService cacheService;
	/**
	 * Same pair as for the playback service: cacheBindRequested blocks a second bindService call
	 * and lets onStop unbind before the connection arrives.
	 */
	boolean cacheBound;
	private boolean cacheBindRequested = false;

	/**
	 * Created on first use and then reused, so each new message replaces the text of one toast
	 * instead of queueing another.
	 */
	private Toast toast = null;

	PlaylistTask playlistLoader;
	/**
	 * The list this screen shows, which may differ from the playlist the service holds;
	 * isPlayingPlaylist compares the two.
	 */
	Playlist playlist;
	/**
	 * Set from Playlist.isExpandable; when true the list goes through the playlist manager for
	 * loading, expansion on restart and saving on stop.
	 */
	private boolean playlistExpandable;

	Cancelable expandTask;

	/**
	 * Item whose info was requested from the context menu; it is saved across recreation so a
	 * recreated screen still has it when the progress dialog is prepared again.
	 */
	AudioItem pendingItem;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; receivers
	 * compare it with the no-track string, and it is saved across recreation.
	 */
	String statusText;

	/**
	 * Current-time view, looked up on first use by setCurrentTimeText; stopTimeBlink acts only
	 * once it is set and leaves it visible.
	 */
	TextView blinkView;
	private TextView totalTimeView;
	SeekBar seekBar;

	private int lastRotation = -1;

	/**
	 * Added to list positions to get playlist indices, and subtracted again when selecting a row
	 * from a playlist index.
	 */
	private int listOffset;

	private TextView trackTitleView;

	private ImageView indicatorView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Whether the refresh action stays in the options menu; onCreateOptionsMenu removes it
	 * otherwise.
	 */
	private boolean needRefreshAction;

	private MenuItem refreshItem;
	/**
	 * refreshPending records a spinner request made before the menu exists, so onCreateOptionsMenu
	 * can show it once refreshItem is found.
	 */
	private boolean refreshPending;
	/**
	 * List scroll state taken from the restored bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Track-info dialog state: infoDialogOpen and the strings below fill DIALOG_TRACK_INFO in
	 * onPrepareDialog, infoDetails going to the shoutcast section and infoFooter to the
	 * description section; all of them are carried across recreation.
	 */
	boolean infoDialogOpen;
	int trackInfoScrollY;
	private View trackInfoView;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoDetails;
	String infoFooter;
	/**
	 * refreshViews replaces this task and onStop cancels it.
	 */
	private Audio83083CacheSyncTask infoFetchTask;

	/**
	 * Created with the activity, so it posts to the main thread; onPrepareDialog uses it to
	 * deliver fetch failures after it has returned.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * When set, the next refreshListAdapter call that has both a playlist and a service may start
	 * track 0 and then clears it, so that start happens at most once.
	 */
	boolean restoreOnConnect;
	private boolean retainingInstance;
	boolean blinkVisible = false;

	/**
	 * Switches for the context menu entries and the share action; each is true here, so every
	 * entry is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * A null receiver means it is not registered; onStart registers and onStop unregisters based
	 * on that.
	 */
	private Audio83083$AudioServiceReceiver audioServiceReceiver;
	private Audio83083$SetRingtoneReceiver ringtoneReceiver;
	private Audio83083$PlaylistManagerReceiver playlistReceiver;

	private ServiceConnection playbackConnection = new Audio83083AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio83083CacheServiceConnection(this);

	/**
	 * Repeats the blink runnable; started by startTimeBlink while paused and stopped by
	 * stopTimeBlink and onDestroy.
	 */
	RepeatingTimer progressTimer = new RepeatingTimer(new Audio83083BlinkIndicatorRunnable(this));

	/**
	 * Posted from updateControls 1000 ms ahead, and only while the service is playing.
	 */
	Runnable progressUpdater = new OnlineProgressUpdater(this);

	/**
	 * Builds the share text for one item. For example, title "T", artist "A", no album, year "Y"
	 * gives "T (A, Y)". A public URI is appended after a space. With no title only the URI is
	 * used. A non-empty result is formatted into R.string.listening_to; an empty one is returned
	 * as "", so callers can fall back to the app title.
	 */
	private String describeTrack(AudioItem item)
	{
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// Tags are joined with ", " in artist, album, year order, skipping missing ones:
				// album "B" and year "Y" with no artist give "T (B, Y)", and a lone year gives "T
				// (Y)".
				if (hasArtist || hasAlbum || hasYear) {
					String tagText = title + " (";
					if (hasArtist) {
						tagText += artist;
						if (hasAlbum) {
							tagText += ", " + album;
							if (hasYear) {
								tagText += ", " + year;
							}
						} else {
							if (hasYear) {
								tagText += ", " + year;
							}
						}
					} else if (hasAlbum) {
						tagText += album;
						if (hasYear) {
							tagText += ", " + year;
						}
					} else if (hasYear) {
						tagText += year;
					}
					tagText += ")";
					title = tagText;
				}
				if (item.shouldShowUri()) {
					// The title is non-empty on this branch, so the URI is always separated from
					// it by one space.
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
				result = title;
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					result = item.getUri();
				}
			}
		}
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and,
	 * for the ringtone type, telephony; the first check that fails shows a long toast and stops.
	 * Only when all pass is SetRingtoneService started with the item, the playlist folder and the
	 * type. ringtoneType must be one of the three RingtoneManager types, since some failure
	 * messages pass it to getRingtoneTypeName, which throws on any other value.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// A live stream cannot be stored as a sound.
					if (item.getType().isLiveStream()) {
						String type = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, type);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// A ringtone needs a device with telephony.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String type = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, type);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts Audio83083_PlaylistManager with a LOAD action for the playlist JSON file, passing
	 * ageAllowed in the MAX_AGE_MILLISECS extra. onCreate passes 86400000 ms, which is 24 hours,
	 * or 0 while a track-info dialog is being restored, and onRestart passes 86400000. The reply
	 * comes back to playlistReceiver: PLAYLIST_LOADED installs the list and PLAYLIST_NOT_LOADED
	 * starts an expansion.
	 */
	private void loadPlaylist(long ageAllowed) {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.LOAD", null,
				this, Audio83083_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				"Audio83083_playlist.json");
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", ageAllowed);
		startService(intent);
	}

	/**
	 * Does nothing when list is null. The first call creates the PlaylistAdapter and later calls
	 * only swap its playlist, so the adapter instance survives a reload. Afterwards the row and
	 * pixel offset saved by saveListPosition are restored; with nothing saved the list goes to row
	 * 0 at offset 0.
	 */
	void refreshListAdapter(ListView list)
	{
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83083));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int last = preferences.getInt(SAVE_LIST_INDEX, 0);
				int top = preferences.getInt(SAVE_LIST_TOP, 0);
				getListView().setSelectionFromTop(last, top);
			}

			if (restoreOnConnect && playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service asks for auto-play, or when it is idle and holds
				// a different playlist; an idle service already holding this playlist is left
				// alone.
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !playing)) {
					playTrack(0);
				}
				restoreOnConnect = false;
			}
		}
	}

	/**
	 * Does nothing when the indicator is absent from the layout; any order other than SHUFFLE
	 * shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the screen's list and to the service's list, which may be different
	 * objects. When switching to SHUFFLE the service's list is shuffled only if the screen has no
	 * list or hasSameOrder reports that the two orders differ. The mode is then stored with
	 * commit, which writes synchronously, and a non-empty message is shown as a toast; the menu
	 * path passes null and shows none.
	 */
	private void applyShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);

		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
    			editor.putString(SAVE_PLAYLIST_MODE, mode.name());
    			editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the screen's list separately, since either may be
	 * absent, then stores it and shows the message as applyShuffleMode does.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
    			editor.putString(SAVE_REPEAT_MODE, mode.name());
    			editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	private void showMessage(String message) {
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
	 * Exactly one of play and pause stays visible; pause is shown only when the caller reports
	 * playing and the service holds this screen's playlist, so a service playing another list
	 * leaves play visible.
	 */
	void updatePlayPauseButtons(boolean preferPlaying) {
		boolean isPlaying = (preferPlaying && isPlayingPlaylist());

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

	// Returns whether the given track has already been stored by the cache service.
	boolean isFileInUse(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Needs the list adapter to be set, since the item is read from it. The service gets this
	 * playlist, is reset with auto-play off and is sent the play action with the index.
	 * startService keeps the service running apart from the binding; if no binding exists yet it
	 * is bound now, and otherwise the controls are refreshed at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);

			startService(intent);	// make sure this is running
			// Cleared so updateControls looks the view up again and refreshes the title from the
			// service.
			trackTitleView = null;
			if (!serviceBound) {
				serviceStarting = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Exits early, without handing anything over, if the service holds a playlist that is
		// neither equivalent to nor the same as the new one. Otherwise the service's current track
		// is carried over: by the service's own index if the new list holds the current item
		// there, else by item, then by URI. An index not found in the new list is not applied.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				if (!audioPlaylist.isIdentical(playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(newPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied onto the new list whenever the service
				// already held a list.
				newPlaylist.setState(audioService.getState());
			}
			// With no previous list on the service, the new list is handed over as it is, without
			// an index or state carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	private void setTotalTimeText(String time)
	{
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int type) {
		String result;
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

	void setCurrentTimeText(String time)
	{
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(time);
		}
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so later comparisons and the saved
	 * state still see the latest title.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a work playlist with the current modes and this class as owner and publishes it
	 * through the static setCurrentPlaylist before starting the EXPAND action, because the intent
	 * carries only the resource array ids and the file name. The refresh spinner stays up until
	 * playlistReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns
	 * null, a toast is shown and the adapter is rebound to the current list instead.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio83083_PlaylistManager.class);
		Playlist workPlaylist = new PlaylistExpander(this).setPath("Audio83083/playlist_513004_530702_83083")
			.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName()).build();
		if (workPlaylist != null) {
			Audio83083_PlaylistManager.setCurrentPlaylist(workPlaylist);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83083_track_files);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83083_track_titles);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83083_track_descriptions);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83083_track_types);
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
					"Audio83083_playlist.json");
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * The stored name wins whenever the preferences exist; with nothing stored OFF is returned, so
	 * repeat starts off. A stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString(SAVE_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			result = PlayOrder.valueOf(prefs.getString(SAVE_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset so refreshListAdapter can put the list
	 * back at the same spot with setSelectionFromTop; an empty list stores offset 0. The
	 * playlist's state and current index go into the same commit when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int listTop = (itemView == null ? 0 : itemView.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(SAVE_LIST_INDEX, listIndex);
        		editor.putInt(SAVE_LIST_TOP, listTop);
        		if (playlist != null) {
	        		editor.putString(SAVE_PLAYLIST_STATE, playlist.getState().name());
        			editor.putInt(SAVE_CURRENT_TRACK, playlist.getCurrentIndex());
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
		// The previous run is cancelled with interruption before a new one starts, and the owner
		// must be set before execute.
		if (infoFetchTask != null) {
			infoFetchTask.cancel(true);
		}
		infoFetchTask = new Audio83083CacheSyncTask();
		infoFetchTask.owner = this;
		infoFetchTask.execute();
	}
	
	/**
	 * True only when a service is connected, this screen has a list and isSamePlaylist matches it
	 * to the service's list; receivers and controls use it to decide whether service state belongs
	 * to this screen.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Stops the blinking of the current time and leaves it visible.
	void stopTimeBlink() {
		// Does nothing until blinkView has been looked up; after stopping, the time is left
		// visible.
		if (progressTimer != null && blinkView != null) {
			progressTimer.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	// Lets the current time blink while playback is paused.
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Looked up again when missing, since onStop drops the seek bar reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Reads both modes from the preferences, not from the playlist, so the icons match what the
	 * next toggle starts from.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Assumes telephony when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
	 * none.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int type = tm.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Prefers the prepared service's now-playing text, skipping the no-track placeholder, plus the
	 * current item's URI when that item shows it; without a prepared service it describes the
	 * screen's current item. If both give nothing, for example a prepared service showing the
	 * no-track text for an item without a shown URI, the app title is used, so the intent always
	 * carries text.
	 */
	private Intent createShareIntent() {
		String playingTrack = "";
		Intent result = null;
		if (audioService != null && audioService.isPrepared()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0 &&
				!trackText.equals(getString(R.string.no_track))) {
				playingTrack = getString(R.string.listening_to, trackText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (playingTrack.length() > 0) {
					playingTrack += " ";
				}
				playingTrack += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			playingTrack = describeTrack(playlist.getCurrentItem());
		}
		if (playingTrack.length() == 0) {
			String name = ActivityHelper.getAppTitle(this, colorScheme);
			playingTrack = getString(R.string.listening_to, name);
		}
		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, playingTrack);
		return result;
	}

	/**
	 * Before the menu exists only refreshPending is set; onCreateOptionsMenu calls this again once
	 * refreshItem is known.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
	        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears refreshPending even without a menu item, so a menu created later does not show a
	 * stale spinner.
	 */
	final void hideRefreshProgress() {
    	if (refreshItem != null) {
        	refreshItem.setActionView(null);
    	}
        refreshPending = false;
	}

	/**
	 * Looks the seek bar up on every call. The bar is enabled only while the service holds this
	 * screen's list; when prepared its maximum becomes the duration, and a position or duration of
	 * -1 shows as 0:00. While playing, progressUpdater is removed before being posted so only one
	 * update is pending. The title is taken from the service only when trackTitleView was cleared,
	 * as playTrack and onStop do.
	 */
	final void updateControls()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {	// something is loaded
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {	// something is playing or paused
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTimeText(TimeFormatter.format(dur));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio83083ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The SAVE intent names only the file, so the list is published through the static
	 * setCurrentPlaylist first.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.SAVE", null,
				this, Audio83083_PlaylistManager.class);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
				"Audio83083_playlist.json");
		Audio83083_PlaylistManager.setCurrentPlaylist(playlist);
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
	 * play hands this screen's list to the service and plays its current index, or index 0 without
	 * a list; pause and stop just forward the action. prev and next forward to the service when it
	 * holds this list, else they move the screen's own current index and redraw the rows. The
	 * repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View target) {
		if (target != null) {
			int id = target.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position, set in onCreateContextMenu, and the group id
	 * selects the action. Each recognised group reports handled even when its switch is off or its
	 * checks fail, so super is consulted only for unknown groups or an id of -1. Groups 11 and 12
	 * download with and without auto-play, through the bound cache service or through an intent
	 * when it is not bound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		int index = menuItem.getItemId();
		if (index != -1) {
			index += listOffset;
			int groupId = menuItem.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					String description;
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							description = describeTrack(item);
						    if (description.length() == 0) {
						    	description = getString(R.string.listening_to, 
						    			ActivityHelper.getAppTitle(this, colorScheme));
						    }
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							description = getString(R.string.error_could_not_get_selected_item);
					    	Toast.makeText(this, description, Toast.LENGTH_LONG).show();
						}
					} else {
						description = getString(R.string.error_no_playlist);
				    	Toast.makeText(this, description, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						item.getType().isLiveStream();
						// The fetch itself starts when the progress dialog is prepared in
						// onPrepareDialog, which reads pendingItem.
						pendingItem = item;
						showDialog(DIALOG_PREPARE_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", 
									item.getUri());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", 
									item.getUri());
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop apply only when the row is the service's current track in
					// this screen's list.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				// Resets the stored position of the track.
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// For the service's current track the service also seeks to 0; for any other
					// row only the cache progress is reset, and only when the cache service is
					// bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Inflates the controls into their stub, wires the buttons to onClick, applies the theme and
	 * restores the track-info fields from savedState. The playlist is then obtained in one of
	 * three ways: nothing new is started while the manager is already loading or expanding, an
	 * expandable list is loaded, and any other list is built directly from the resource arrays and
	 * bound.
	 */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id.
			stub.setInflatedId(ViewStub.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView statusView = (TextView) controls.findViewById(R.id.track_title);
				if (statusView != null) {
					try {
	    	    		statusView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// no change
					}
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
		
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		
		if (colorScheme == -1) {
			colorScheme = ActivityHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, bar, colorScheme);
		}
		
		ListView content = getListView();
		
		registerForContextMenu(content);
		
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7F333333);
		}

		boolean showingDialog;
		if (savedState != null) {
			infoDialogOpen = savedState.getBoolean(SAVE_SHOWING_TRACK_INFO);
			pendingItem = savedState.getParcelable(SAVE_TRACK_INFO_ITEM);
			showingDialog = (pendingItem != null ? true : infoDialogOpen);
			infoTitle = savedState.getString(SAVE_TRACK_INFO_TITLE);
			infoAlbum = savedState.getString(SAVE_TRACK_INFO_ALBUM);
			infoArtist = savedState.getString(SAVE_TRACK_INFO_ARTIST);
			infoYear = savedState.getString(SAVE_TRACK_INFO_YEAR);
			infoDetails = savedState.getString(SAVE_TRACK_INFO_SHOUTCAST);
			infoFooter = savedState.getString(SAVE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedState.getInt(SAVE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedState.getString(SAVE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending = savedState.getBoolean(SAVE_REFRESH_PENDING);
			needRefreshAction = savedState.getBoolean(SAVE_NEED_REFRESH_ACTION);
			playlistExpandable = savedState.getBoolean(SAVE_PLAYLIST_EXPANDABLE);
		} else {
			showingDialog = false;
		}

		restoreOnConnect = false;
		if (!Audio83083_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83083_track_types, 
				R.array.Audio83083_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; while a dialog or its fetch is being restored, 0 is
				// passed instead.
				long ageAllowed = (!infoDialogOpen && !showingDialog ? 86400000L : 0L);
				loadPlaylist(ageAllowed);
			} else {
				playlist = new PlaylistExpander(this).setPath("Audio83083/playlist_513004_530702_83083").
					setTracks(this, R.array.Audio83083_track_files,
						R.array.Audio83083_track_titles,
						R.array.Audio83083_track_descriptions,
						R.array.Audio83083_track_types).
							setSource(PlaylistSource.AUTOMATIC).
								setPlayOrder(getShuffleMode()).
									setRepeatMode(getRepeatMode()).
					setOwner(getClass().getName()).
						build();
				refreshListAdapter(content);
 			}
		} else {
			if (savedState == null) {
				// On a fresh start the flags are computed here, since the branch that normally
				// sets them is skipped; a recreated screen keeps the values from savedState.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83083_track_types, R.array.Audio83083_track_files);
			}
			if (Audio83083_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }

		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.applyTo(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}

	/**
	 * Entries are added with the list position as item id and the action as group id, which
	 * onContextItemSelected decodes. Nothing is added for an invalid index; the track-info entry
	 * needs a non-null item and the ringtone entry needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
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

	/**
	 * Runs once per id for managed dialogs, so only the layout is built here and onPrepareDialog
	 * fills it on each showing; trackInfoView is kept so that method and onSaveInstanceState can
	 * reach its views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_ABOUT:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog infoDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new StopFlagOnClick(this))
				.setOnCancelListener(new OnlineCancelListener(this))
				.create();
			result = infoDialog;
			break;
		case DIALOG_PREPARE_TRACK_INFO:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new AbortTaskOnCancel(this));
			result = loadingDialog;
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * The share provider receives its intent once here, from the state at menu creation. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sharer = ((ShareActionProvider) shareItem.getActionProvider());
				if (sharer != null) {
					sharer.setShareHistoryFileName("share_history.xml");
					sharer.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels any track-info fetch, stops the blink timer, drops the service reference and
	 * releases the indicator's drawables; bindings and receivers are released in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		pendingItem = null;

		if (progressTimer != null) {
			progressTimer.stop();
		}

		this.audioService = null;
		if (indicatorView != null) {
			indicatorView.setImageDrawable(null);
			indicatorView.setBackgroundDrawable(null);
			indicatorView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Rows whose index would be negative are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Unhandled items, and the shuffle items, which leave result false, go on to
	 * ActivityHelper.handleOptionsItem and then to super. Repeat items count as handled only when
	 * a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved first so refreshListAdapter, run when PLAYLIST_EXPANDED
			// arrives, scrolls back to the same row.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			applyShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			int currentIndex = -1;
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (isPlayingPlaylist()) {
					currentIndex = audioService.getPlaylist().getCurrentIndex();
				}
			}
			// A service playing this playlist selects its current track's row; without one,
			// the "no current track" toast.
			if (currentIndex != -1) {
				// Converts the playlist index back to a list position.
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		default:
			break;
		}
		if (!result) {
			if (!ActivityHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// The position is saved on every pause, and refreshListAdapter restores it later.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For DIALOG_TRACK_INFO each section, artist, album, year, shoutcast and description, is shown
	 * with its heading and rule only when its string is non-empty, and an empty title shows the
	 * no-title text. For DIALOG_PREPARE_TRACK_INFO it starts the metadata fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (infoDialogOpen && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleView.setText(infoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoDetails != null && infoDetails.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(infoDetails);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoFooter != null && infoFooter.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(infoFooter);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted onto the scroller, so the restore runs after this method
							// returns and the new description is in place.
							scroller.post(new Audio83083ScrollToOffsetRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PREPARE_TRACK_INFO) {

    		// Trigger a metadata request
			final AudioItem item = pendingItem;
			// The fetcher depends on the item: RemoteInfoTask for live streams, AssetInfoTask
			// for bundled assets, MetadataExtractTask otherwise. expandTask holds it so onDestroy
			// can cancel it.
			if (item != null) {
				if (item.getType().isLiveStream()) {
					OnlineMetadataCallback callback = new OnlineMetadataCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					expandTask = task;
					task.execute(item.getUri());
				} else {
					OnlineTrackInfoCallback callback = new OnlineTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						expandTask = task;
						try {
							String file = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths join the playlist folder and the item URI: folder "a"
							// and file "b.mp3" open "a/b.mp3", and a null or empty folder opens
							// the file name alone.
							String resolvedName = (folder == null || "".equals(folder) ? file : folder + "/" + file); 
							task.execute(getAssets().openFd(resolvedName));
						} catch (IOException e) {
							e.printStackTrace();
							expandTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new OnlineTrackInfoApplier(this, item));
							}
						}
					} else {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						expandTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (mainHandler != null) {
				// Without an item the error reporter is posted instead of starting a fetch.
				mainHandler.post(new OnlineTrackInfoErrorReporter(this));
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored modes each time the menu opens; an unknown
	 * repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId;
				switch (mode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists the manager's status decides what to reload: EXPANDED starts a new
	 * expansion and SAVED loads the file with the 24-hour age; any other status leaves the list as
	 * it is.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = Audio83083_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	loadPlaylist(86400000L);
            }
		}
	}
	
	/**
	 * The list state is only stored here and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		listState = savedState.getParcelable(SAVE_LIST_STATE);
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
		Object result = super.onRetainNonConfigurationInstance();
		return result;
	}


	/**
	 * The dialog scroll position is read from the live view only while the dialog is open;
	 * otherwise no scroll key is written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);

		listState = getListView().onSaveInstanceState();
		toSave.putParcelable(SAVE_LIST_STATE, listState);
		if (pendingItem != null) {
			toSave.putParcelable(SAVE_TRACK_INFO_ITEM, pendingItem);
		}
		toSave.putBoolean(SAVE_SHOWING_TRACK_INFO, infoDialogOpen);
		if (infoDialogOpen && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				int scrollY = scroller.getScrollY();
				trackInfoScrollY = scrollY;
				toSave.putInt(SAVE_TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		toSave.putString(SAVE_TRACK_INFO_TITLE, infoTitle);
		toSave.putString(SAVE_TRACK_INFO_ALBUM, infoAlbum);
		toSave.putString(SAVE_TRACK_INFO_ARTIST, infoArtist);
		toSave.putString(SAVE_TRACK_INFO_YEAR, infoYear);
		toSave.putString(SAVE_TRACK_INFO_SHOUTCAST, infoDetails);
		toSave.putString(SAVE_TRACK_INFO_DESCRIPTION, infoFooter);
		toSave.putBoolean(SAVE_REFRESH_PENDING, refreshPending);
		toSave.putBoolean(SAVE_NEED_REFRESH_ACTION, needRefreshAction);
		toSave.putBoolean(SAVE_PLAYLIST_EXPANDABLE, playlistExpandable);
		toSave.putString(SAVE_STATUS_TEXT, statusText);
	}
	
	/**
	 * Each bind and receiver registration is guarded by its flag or field, so a start without a
	 * matching stop does not bind or register twice. The playback service is bound with a START
	 * action and player type 0, and updateControls runs last so the controls reflect any service
	 * already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActivityHelper.updateActionBar(getSupportActionBar(), colorScheme);
		
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceStarting) {
	        serviceStarting = true;
			Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, this,
					AudioService.class);

			intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83083$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter(
        			"com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83083$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter(
        			"com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83083$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateControls();
	}

	/**
	 * An expandable list is saved unless the manager is already saving or expanding. Then the
	 * cache task is cancelled, both services are unbound, every receiver is unregistered, and the
	 * cached title view and seek bar are dropped so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio83083_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
	    if (infoFetchTask != null) {
	    	infoFetchTask.cancel(true);
	    	infoFetchTask = null;
	    }

		if (serviceBound || serviceStarting) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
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
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
			
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
}
