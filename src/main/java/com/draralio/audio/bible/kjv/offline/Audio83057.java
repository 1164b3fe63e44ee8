/*
 * Shows a fixed list of audio tracks with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar, and per-track context menus for ringtones, sharing, track info and cache
 * downloads. The playlist is either built directly from resource arrays or, when expandable,
 * obtained from a playlist manager service that loads a saved JSON copy or expands the arrays,
 * replying by broadcast to the playlist receiver. onStart binds the audio and cache services and
 * registers three receivers; onStop saves, unbinds and unregisters them, so the receivers act on
 * this activity only between those calls. Shuffle and repeat modes are stored in shared
 * preferences and copied onto both this playlist and the service's.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio83057 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean featureEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up.
	 */
	private static HomeAsUpHelper themeManager = new HomeAsUpHelper();

	// Service status
	boolean cacheServiceBound;
	/**
	 * Set as soon as bindService is called for the cache service, so onStart doesn't bind twice
	 * and onStop unbinds even if the connection callback hasn't arrived yet.
	 */
	private boolean cacheBindRequested = false;

	// Broadcast receivers
	private Audio83057$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and nulled
	 * after unregistering in onStop, so none is registered twice.
	 */
	private Audio83057$SetRingtoneReceiver ringtoneReceiver;
	private Audio83057$PlaylistManagerReceiver playlistReceiver;
	
	// Whether the "Share" action item is shown
	private boolean shareMenuEnabled = true;
	
	/**
	 * -1 means not resolved yet; onCreate asks ActivityHelper for the theme only while it is still -1.
	 */
	int themeId = -1;

	private PlayerType playbackSource = PlayerType.STREAM;

	// The list to display.
	Playlist playlist;

	/**
	 * True when the tracks must be expanded by the playlist manager. It decides whether onStop
	 * saves the playlist and onRestart reloads it, and it survives recreation through the saved
	 * instance state.
	 */
	private boolean playlistExpandable;

	private TextView trackTitleView; // The text view that shows the current track
	/**
	 * Holds the text last passed to setTrackTitle even when the view is missing; the receivers
	 * compare it against the "no track" string, and it is saved in the instance state.
	 */
	String statusText; // Currently-playing-item text

	// Track Info
	TaskHandle trackInfoTask; // background job that gets the metadata shown in the track info dialog
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0,
					DIALOG_TRACK_INFO = 2,
					DIALOG_PREPARING_TRACK_INFO_TASK = 3;
	/**
	 * onPrepareDialog fills the track info dialog only while this is true, and onCreate uses it to
	 * decide how old a saved playlist may be.
	 */
	boolean showingTrackInfo;
	/**
	 * Filled by the track info callbacks and displayed by onPrepareDialog; a null or empty value
	 * hides that field's heading, divider and text.
	 */
	String trackInfoTitle,
			trackInfoAlbum,
			trackInfoArtist,
			trackInfoYear,
			trackInfoShoutcast,
			trackInfoDescription;
	AudioItem pendingTrackInfoItem; // non-null if we're getting track info for the item
	private View trackInfoView; // The custom view that shows the details of the track in the track info dialog
	/**
	 * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
	 * reapplied after recreation.
	 */
	int trackInfoScrollY;

	TaskHandle pendingTask;

	// UI components
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView albumArtView;
	private ImageButton playButton,
					pauseButton;

	// Audio services
	AudioService audioService;
	/**
	 * At most one cache-status task runs: refreshViews cancels the previous one before starting
	 * another, and onStop cancels it.
	 */
	private Audio83057CacheStatusTask pendingLoader;
	private ServiceConnection audioServiceConnection = new Audio83057AudioServiceConnection(this);
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new Audio83057CacheConnection(this);
	/**
	 * Reused Toast, so a new message replaces the one on screen instead of queueing behind it.
	 */
	private Toast statusToast = null;
	/**
	 * True only while bound; onStop unbinds when this or serviceBinding is set.
	 */
	boolean serviceConnected = false;
	/**
	 * True between bindService and the end of the binding; it stops onStart from binding a second
	 * time and makes onStop unbind even before the connection is reported.
	 */
	private boolean serviceBinding = false;
	/**
	 * These flags gate both which context menu entries are added and whether the chosen action
	 * runs.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	boolean trackInfoDirty = false;
	/**
	 * Created on the UI thread with the activity; dialogs for the track info flow are posted
	 * through it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * needRefreshAction keeps the refresh menu item; progressPending records a spinner request
	 * made before that item existed, which onCreateOptionsMenu applies.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	private boolean configurationChanging;

	private MenuItem refreshMenuItem;

	private Parcelable savedListState; // The list's state (scroll position) across configuration changes

	/**
	 * Started while playback is paused and stopped otherwise; stopMarquee also leaves the
	 * current-time view visible.
	 */
	RepeatingTimer marqueeHelper = new RepeatingTimer(new VisibilityToggleTask(this));

	// Periodically updates the seek bar while playing
	Runnable progressUpdater = new Audio83057ProgressUpdateRunnable(this);

	// Offset added to list positions to get playlist indexes
	private int listOffset;

	/**
	 * When set, the next updateListView may start track 0 and then clears it; onCreate clears it
	 * as well.
	 */
	boolean playlistSyncPending;

	/**
	 * Stores the first visible row and its pixel offset so updateListView can restore the same
	 * scroll position. Example: row 12 scrolled up by 30 pixels stores listIndex 12 and listTop
	 * -30.
	 */
	private void savePlaybackPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// An empty list has no child view, so its top is stored as 0.
		int listTop = ((topView == null) ? 0 : topView.getTop());

		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor spe = settings.edit();

			if (spe != null)
			{
				spe.putInt("listIndex", listIndex);
				spe.putInt("listTop", listTop);

				// The playlist's state is stored by enum name and its current index as an int.
				if (playlist != null) // If there's no playlist, don't save status
				{
					spe.putString("playerState", playlist.getState().name());
					spe.putInt("currentTrack", playlist.getCurrentIndex());
				}

				spe.commit();
			}
		}
	}

	// Returns true if the given URI has a cached file.
	boolean isCached(String uri)
	{
		// False without a bound cache service or with a null or empty URI; otherwise true only if
		// a file exists at the path the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The first call creates the adapter; later calls hand the new playlist to the existing
	 * adapter. The scroll position saved by savePlaybackPosition is then restored, and a pending
	 * sync may start playback.
	 */
	void updateListView(ListView lv)
	{
		if (lv == null)
		{
			return;
		}
		
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83057));
		}
		else
		{
			PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
			if (pa != null)
			{
				pa.setPlaylist(playlist);
			}
		}

		// Restore the saved scroll position after the adapter has been set.
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null)
		{
			int listIndex = settings.getInt("listIndex", 0);
			int listTop = settings.getInt("listTop", 0);
			
			// With nothing saved both values default to 0, which puts the list at its top.
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		if (playlistSyncPending && playlist != null && audioService != null)
		{
			boolean serviceUsesActivityPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			
			// Starts track 0 when the service asks for autoplay, or when it is idle while holding
			// another playlist. The flag is cleared either way, so this happens at most once per
			// pending sync.
			if (audioService.shouldAutoPlay() || (audioService.isIdle() && !serviceUsesActivityPlaylist))
			{
				playTrack(0);
			}

			playlistSyncPending = false;
		}
	}

	// Brings the service's playlist in line with the given playlist and hands it to the service.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// If the service holds another copy of the same playlist, the new playlist first takes
		// over the service's current track and playback state; if the service holds a different
		// playlist, the method returns without touching the service. With no service playlist the
		// new one is handed over directly.
		if (audioService != null && newPlaylist != null)
		{
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null)
			{

				// Compared with the playlist field, not the argument; the playlist receiver passes
				// that field itself.
				if (!serviceList.isIdentical(playlist))
				{
					// Only another copy of the same playlist is synchronized.
					if (!serviceList.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// The service's own index is tried first; if it is -1 or points at a different
					// item in the new playlist, the current item is searched by item and then by
					// URI. Example: the service is on index 5, but in the new playlist that item
					// sits at 9; isSameItem fails at 5 and indexOf returns 9.
					int position = serviceList.getCurrentIndex();

					// Find the service's current item in the new playlist.
					if (position == -1
							|| !AudioItem.isSameItem(newPlaylist.getItem(position), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();

						if (item != null)
						{
							position = newPlaylist.indexOf(item);

							if (position == -1)
							{
								position = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							position = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(position))
					{
						newPlaylist.setCurrentIndex(position);
					}
				}

				// The playback state is copied whenever the service has a playlist, including when
				// it is this exact object.
				newPlaylist.setState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			// The reset comes after setPlaylist, and every caller that hands the service a
			// playlist in this class follows the same order.
			audioService.reset();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder shuffleMode)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null)
		{
			switch (shuffleMode)
			{
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist, shuffling each when turning
	 * shuffle on, then stores PLAYLIST_MODE for getShuffleMode and shows the message if it is
	 * non-empty. The first shuffle sets this playlist's order; the hasSameOrder check keeps a
	 * second shuffle from making the service's order differ from it.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String statusMessage)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(shuffleMode);

			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist playerList;
		if (audioService != null)
		{
			playerList = audioService.getPlaylist();
		}
		else
		{
			playerList = null;
		}

		if (playerList != null)
		{
			playerList.setPlayOrder(shuffleMode);

			if (shuffleMode == PlayOrder.SHUFFLE)
			{
				// Don't shuffle the service's playlist again if it already has our order.
				if (playlist == null || !playerList.hasSameOrder(playlist))
				{
					playerList.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);

		// Stored under the same preferences file and key that getShuffleMode reads, so the mode
		// survives restarts.
		final SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				// Save the new shuffle mode.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0)
		{
			showToast(statusMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
			case OFF:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on this playlist, updates the icon, stores REPEAT_MODE for
	 * getRepeatMode, and shows the message only if it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		final SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				// Save the new repeat mode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0)
		{
			showToast(statusMessage);
		}
	}

	/**
	 * Both modes come from preferences, so the icons match what was last stored.
	 */
	void updateIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Null or empty messages are ignored; the toast is created on first use.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" with only the non-empty parts, then appends the URI
	 * when the item asks for it, and wraps the result in the listening_to string. Example: title
	 * "Track 1", artist "A", no album, year "1990" gives "Track 1 (A, 1990)". Without a title only
	 * the URI is used, without brackets; a null item or no text gives "".
	 */
	private String buildNowPlayingText(AudioItem currentItem)
	{
		String nowPlaying;

		// Build the "now playing" text
		if (currentItem != null)
		{
			nowPlaying = currentItem.getTitle();

			if (nowPlaying != null && nowPlaying.length() > 0)
			{
				// Append the artist, album and year, if present
				String artist = currentItem.getArtist(),
						album = currentItem.getAlbum(),
						year = currentItem.getYear();

				boolean isValidArtist = (artist != null && artist.length() > 0);
				boolean isValidAlbum = (album != null && album.length() > 0);
				boolean isValidYear = (year != null && year.length() > 0);

				if (isValidArtist || isValidAlbum || isValidYear)
				{
					// The opening bracket is added only when at least one part exists, so a lone
					// title gets no empty brackets.
					nowPlaying = nowPlaying + " (";

					if (isValidArtist)
					{
						nowPlaying += artist;

						if (isValidAlbum)
						{
							nowPlaying += ", " + album;
						}
						if (isValidYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (isValidAlbum)
					{
						nowPlaying += album;

						if (isValidYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (isValidYear)
					{
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				if (currentItem.shouldShowUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}

					nowPlaying += currentItem.getUri();
				}
			}
			else
			{
				// No title. Just use the URI, if present.
				String uri = currentItem.getUri();

				if (uri != null && uri.length() > 0)
				{
					nowPlaying = currentItem.getUri();
				}
				else
				{
					// Neither the title nor the URI are present
					nowPlaying = "";
				}
			}
		}
		else
		{
			// No current item
			nowPlaying = "";
		}
		
		// An empty description gives "", so the caller falls back to the app title.
		nowPlaying = nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
		
		return nowPlaying;
	}

	private void setAsRingtone(int position, int type)
	{
		// Ringtone files need mounted external storage; without it only a toast naming the sound
		// type is shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				else
				{
					item = null;
				}

				if (item != null)
				{
					// Live streams and phone ringtones on devices without telephony are refused
					// with a toast; anything else goes to SetRingtoneService, whose result comes
					// back as a broadcast to the ringtone receiver.
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service gets the item, the playlist's folder and the RingtoneManager
						// type as extras.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMilliseconds)
	{
		// Asks the playlist manager to load the saved JSON copy, passing maxAgeMilliseconds as its
		// MAX_AGE_MILLISECS extra; the answer arrives as a broadcast handled by the playlist
		// receiver.
		Intent loadPlaylistIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.action.LOAD",
												null,
												this,
												Audio83057_PlaylistManager.class);

		loadPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83057_playlist.json");
		loadPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadPlaylistIntent);
	}

	private Intent createShareIntent()
	{
		// Set up the text that will be shared
		String nowPlaying = "";

		// A prepared service supplies the text, unless it is empty or the "no track" string;
		// streams also get their URI appended.
		if (audioService != null && audioService.isPrepared())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}

			// For streams, append the item's URI.
			AudioItem currentItem = audioService.getCurrentItem();
			
			if (currentItem != null && currentItem.shouldShowUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying = nowPlaying + " ";
				}

				nowPlaying = nowPlaying + currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Fall back to the playlist's current item.
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
			
		// If the "now playing" text is still missing, set it.
		if (nowPlaying.length() == 0)
		{
			// The last fallback shares the app title, so the shared text is never empty.
			nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}

		// Share the title
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return i;
	}

	/**
	 * Moves this playlist to the track, hands it to the service and starts playback with the track
	 * index as an extra. trackTitleView is nulled so the next updateSeekBar looks the view up
	 * again and refills the title from the service.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			// Make the playlist jump to that item.
			playlist.setCurrentIndex(trackIndex);
		}

		// The check reads the adapter's row at trackIndex, and nothing is sent without a service
		// reference.
		if ((AudioItem)getListAdapter().getItem(trackIndex) != null && audioService != null)
		{
			audioService.setPlaylist(playlist); // Replace the player's playlist
			audioService.reset();
			audioService.setAutoPlay(false);

			Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			playTrackIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
			startService(playTrackIntent);
			
			trackTitleView = null;
			
			// startService has already started the service, so binding only adds the connection;
			// the connection callback takes over once the bind completes.
			if (!serviceConnected)
			{
				serviceBinding = true;
				bindService(playTrackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Update the SeekBar if the service is already up.
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(String totalTime)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName;
		
		switch (type)
		{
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
	
	// Track progress methods
	void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Looks the seek bar up if it isn't cached, then shows position 0 and "0:00".
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void stopMarquee()
	{
		// Does nothing until currentTimeView has been found by setCurrentTime, so the timer keeps
		// running before that.
		if (marqueeHelper != null && currentTimeView != null)
		{
			marqueeHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startMarquee()
	{
		if (marqueeHelper != null)
		{
			marqueeHelper.start();
		}
	}
	
	final void setTrackTitle(String currentTrackText)
	{
		// The text is stored even when the view can't be found, so it is still saved in the
		// instance state.
		statusText = currentTrackText;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(currentTrackText);
		}
	}

	// List and Playlist items
	final void expandPlaylist()
	{
		// Builds a playlist shell with path, modes and owner, hands it to the manager through its
		// static setter, then sends EXPAND with the resource array ids and a request to save
		// afterwards. The manager replies with PLAYLIST_EXPANDED or ERROR.
		Intent expandPlaylistIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.action.EXPAND",
												null,
												getApplicationContext(),
												Audio83057_PlaylistManager.class);

		Playlist tasksPlaylist = new PlaylistExpander(this)
				.setPath("Audio83057/playlist_513004_530702_83057")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if (tasksPlaylist != null)
		{
			// Pass the playlist to the playlist manager
			Audio83057_PlaylistManager.setPlaylist(tasksPlaylist);
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83057_track_files);
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83057_track_titles);
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83057_track_descriptions);
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83057_track_types);
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83057_playlist.json");
			expandPlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			
			showExpandingProgress();
		}
		else
		{
			// If no shell could be built, the list is still drawn with whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateListView(getListView());
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null)
		{
			// valueOf never returns null, so with preferences available the stored mode (default
			// OFF) wins and the fallbacks below run only without preferences. An unknown stored
			// name throws IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * The stored preference wins, defaulting to SEQUENTIAL. valueOf throws
	 * IllegalArgumentException if the stored name isn't a PlayOrder constant.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder shuffleMode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null)
		{
			shuffleMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getPlayOrder();
			}
			else
			{
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}

	// True if the audio service is playing the playlist shown by this activity.
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Restarts the cache-state task, which syncs each track's cache marks with the services and
	 * redraws the list when any changed.
	 */
	final void refreshViews()
	{
		if (pendingLoader != null)
		{
			pendingLoader.cancel(true);
		}
		// The task reaches the activity through its field, which is set before execute starts it.
		pendingLoader = new Audio83057CacheStatusTask();
		pendingLoader.activity = this;
		pendingLoader.execute();
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE counts as none.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	private void showExpandingProgress()
	{
		// Before the options menu exists there is no item to show the spinner on, so the request
		// is kept in progressPending and replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}
	
	final void hideExpandingProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}

	final void updateSeekBar()
	{
		// Looked up on every call because onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and left as it is.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					
					// The title is refilled from the service only after the view reference was
					// dropped by playTrack or onStop.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int progress = audioService.getPosition();

					// A position or duration of -1 from the service is shown as "0:00".
					if (progress != -1)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Set the total duration (if available)
					int duration = audioService.getDuration();

					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}

					if (audioService.isPlaying())
					{
						// Removing first keeps at most one pending update; the updater is posted
						// one second later.
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				// A new listener is installed on each call.
				seekBar.setOnSeekBarChangeListener(new Audio83057SeekBarChangeListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist()
	{
		final Intent savePlaylistIntent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.action.SAVE",
				null,
				this,
				Audio83057_PlaylistManager.class);

		savePlaylistIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", "Audio83057_playlist.json");

		// The manager reads the playlist from its static field, so it is set before the SAVE
		// intent is sent; the PLAYLIST_SAVED reply is ignored by the receiver.
		Audio83057_PlaylistManager.setPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	// Shows either the play or the pause button.
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Only show "playing" if the service is playing our playlist.
		isPlaying = (isPlaying && isPlayingPlaylist());

		// PLAY
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// Each button is looked up once and cached; a missing button is skipped.
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// PAUSE
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Runs before super, which finishes the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.play:
				{
					// Play hands this playlist to the service and starts at its current index, or
					// 0 without a playlist.
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.reset();
	
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	
						playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", (playlist == null ? 0 : playlist.getCurrentIndex()));
						playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
						startService(playIntent);
					}
				}
				break;
				
			case R.id.pause:
				{
					if (audioService != null)
					{
						final Intent actionPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						
						startService(actionPauseIntent);
					}
				}
				break;
				
			case R.id.stop:
				{
					if (audioService != null)
					{
						final Intent actionStopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						
						startService(actionStopIntent);
					}
				}
				break;
				
			case R.id.prev:
				{
					// If the service is playing this playlist, let it go back.
					// Otherwise, change tracks in the local playlist.
					if (isPlayingPlaylist())
					{
						final Intent actionPreviousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						
						startService(actionPreviousIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							
							final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
				
			case R.id.next:
				{
					// If the service is playing this playlist, let it advance.
					// Otherwise, change tracks in the local playlist.
					if (isPlayingPlaylist())
					{
						final Intent actionNextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						
						startService(actionNextIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.advance(AdvanceReason.MANUAL);
							
							final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
				
			case R.id.indicator_shuffle_box:
				{
					if (getShuffleMode() == PlayOrder.SEQUENTIAL)
					{
						// Any mode other than SEQUENTIAL counts as shuffled, so the toggle turns
						// it off.
						setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				}
				break;
				
			case R.id.indicator_repeat_box:
				{
					RepeatMode currentRepeatMode = getRepeatMode();
					
					// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
					switch (currentRepeatMode)
					{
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
				break;
				
			default:
				{}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id carries the row's list position from onCreateContextMenu, and listOffset
		// turns it into a playlist index; the group id picks the action. An item id of -1 or an
		// unknown group goes to the superclass.
		boolean returnValue;

		int itemId = item.getItemId();

		if (itemId != -1)
		{
			// The item ID holds the list position of the selected row
			int position = listOffset + itemId;

			switch (item.getGroupId())
			{
			case 1:	// Ringtone
				{
					// The item is consumed even when its feature is disabled.
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					returnValue = true;
				}
				break;
			case 2:	// Notification Sound
				{
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					returnValue = true;
				}
				break;
			case 3:	// Alarm
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					returnValue = true;
				}
				break;
			case 4: // Share
				{
					if (shareEnabled)
					{
						Intent intent = null;
						String nowPlaying = "";

						if (playlist != null)
						{
							AudioItem itemToShare = playlist.getItem(position);

							if (itemToShare != null)
							{
								nowPlaying = buildNowPlayingText(itemToShare);
								
								// An item with no describable text shares the app title instead.
								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					returnValue = true;
				}
				break;
				
			case 6: // Track info
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(position);
						
						if (track != null)
						{
							track.getType().isLiveStream();
							
							// Only the item is stored here; onPrepareDialog for the progress
							// dialog starts the lookup task for it.
							pendingTrackInfoItem = track;

							this.showDialog(DIALOG_PREPARING_TRACK_INFO_TASK);
						}
					}

					returnValue = true;
				}
				break;
			case 11: // Download to cache, and autoplay when done
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);

						// Only downloadable items that aren't live streams are fetched.
						if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream())
						{
							// Use the cache service directly if it's bound
							if (audioCacheService != null)
							{
								audioCacheService.download(cacheItem.getUri(), false, true);
							}
							else
							{
								// Without a bound cache service the request goes out as a DOWNLOAD
								// intent carrying the URI and the AUTOPLAY flag.
								Intent downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);

								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}

					returnValue = true;
				}
				break;
			case 12: // Download to cache, but don't auto-play
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);

						if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream())
						{
							// Use the cache service directly if it's bound
							if (audioCacheService != null)
							{
								audioCacheService.download(cacheItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);

								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}

					returnValue = true;
				}
				break;
			case 13: // Cancel download
				{
					// Cancelling needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem cacheItem = playlist.getItem(position);

						if (cacheItem != null)
						{
							audioCacheService.cancelDownload(cacheItem.getUri());
						}
					}

					returnValue = true;
				}
				break;
			case 14: // Play
				{
					// Play and Show both start the selected track.
					playTrack(position);
					returnValue = true;
				}
				break;
			case 15: // Show
				{
					playTrack(position);
					returnValue = true;
				}
				break;
			case 16: // Pause
				{
					if (audioService != null && playlist != null)
					{
						// Acts only when the service plays this playlist and the row is its
						// current track.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							
							final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							
							startService(pauseIntent);
						}
					}

					returnValue = true;
				}
				break;
			case 17: // Stop
				{
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							
							final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							
							startService(stopIntent);
						}
					}

					returnValue = true;
				}
				break;
			case 18: // Reset track
				{
					if (audioService != null && playlist != null)
					{
						boolean updateListView;
						
						// The current track is also rewound to 0; in both branches the cache
						// service's stored progress for the URI is cleared and the list redrawn to
						// show it. Without a cache service, other rows are left alone.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							updateListView = true;
						}
						else if (audioCacheService != null)
						{
							// Reset the saved position in the cache
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							updateListView = true;
						}
						else
						{
							updateListView = false;
						}

						if (updateListView)
						{
							final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}

					returnValue = true;
				}
				break;
			case 19: // Delete from local cache
				{
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);

						if (cacheItem != null)
						{
							// Use the cache service directly if it's bound
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(cacheItem.getUri());
							}
							else
							{
								// Without a bound cache service the deletion is sent as a DELETE
								// intent instead.
								Intent deleteIntent = new Intent("com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);

								deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI", cacheItem.getUri());
								startService(deleteIntent);
							}
						}
					}

					returnValue = true;
				}
				break;
			default:
				{
					returnValue = super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			returnValue = super.onContextItemSelected(item);
		}

		return returnValue;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Inflates the controls stub, wires the buttons, applies the theme, restores saved state,
		// then gets the playlist by loading, by building it directly, or by waiting for a manager
		// that is already busy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);

		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own id.
			musicControlsStub.setInflatedId(View.NO_ID);
			View inflatedView = musicControlsStub.inflate();

			if (inflatedView == null)
			{
				musicControlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
				
				if (textView != null)
				{
					// An invalid color string only leaves the default text color.
					try
					{
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// The color string wasn't valid
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);

		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
		{
			shuffleIndicatorBox.setOnClickListener(this);
		}
		
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
		{
			repeatIndicatorBox.setOnClickListener(this);
		}

		// The theme is resolved only while it is still -1.
		if (themeId == -1)
		{
			themeId = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActivityHelper.setupActionBar(actionBar, false, themeManager.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		// Register for context menu events
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Translucent background behind the list
		View v = findViewById(R.id.background_frosting);
		
		if (v != null)
		{
			v.setBackgroundColor(0x7f333333);
		}
		
		boolean gettingTrackInfo;

		// Restore saved state
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			// True if we're showing or still fetching the track info
			gettingTrackInfo = (pendingTrackInfoItem != null) ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			// Restore the action bar state
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			gettingTrackInfo = false;
		}

		playlistSyncPending = false;

		// While the manager is loading or expanding, the playlist arrives later through the
		// playlist receiver.
		if (!Audio83057_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83057_track_types, R.array.Audio83057_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// Accept a saved playlist up to a day old, unless the track info is being shown
				final long ONE_DAY_MILLISECONDS = 86400000L;
				// Accepts a saved copy up to 86,400,000 ms (24 × 60 × 60 × 1000) old; with track
				// info being restored the age limit is 0 instead.
				loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? ONE_DAY_MILLISECONDS : 0L);
			}
			else
			{
				// Non-expandable tracks are built straight from the resource arrays and shown at
				// once.
				playlist = new PlaylistExpander(this)
						.setPath("Audio83057/playlist_513004_530702_83057")
						.setTracks(this,
								R.array.Audio83057_track_files,
								R.array.Audio83057_track_titles,
								R.array.Audio83057_track_descriptions,
								R.array.Audio83057_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListView(lv);
			}
		}
		else
		{
			// A fresh start recomputes expandability; after recreation the saved values are kept.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83057_track_types, R.array.Audio83057_track_files);
			}

			// Restores the spinner for an expansion that is still running.
			if (Audio83057_PlaylistManager.isExpanding(this))
			{
				showExpandingProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.applyTo(this);

		Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
		{
			displayRotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu only opens for rows that map to a valid playlist index; each item's id is the
		// list position, and onContextItemSelected adds listOffset again.
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						 info.position,
						 0,
						 R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on devices with telephony.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1,
					 info.position,
					 0,
					 R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(2,
					 info.position,
					 0,
					 R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3,
					 info.position,
					 0,
					 R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4,
					 info.position,
					 0,
					 R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id)
		{
		case DIALOG_ABOUT:
			{
				dialog = AboutDialogFactory.createAboutDialog(this);
			}
			break;
		case DIALOG_TRACK_INFO:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept in trackInfoView because onPrepareDialog fills it each time the
				// dialog is shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
											null);

				alert.setTitle(R.string.track_info_dialog_title);
				alert.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).setOnCancelListener(new DismissFlagCancelListener(this));
				dialog = alert.create();
				break;
			}
		case DIALOG_PREPARING_TRACK_INFO_TASK:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskCancelListener.
				progressDialog.setOnCancelListener(new CancelTaskCancelListener(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built from the playback state at the time the menu is
					// created.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
			
		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending)
			{
				showExpandingProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService svc = audioService;

		// Cancels any running track info task and clears the pending item, then stops the marquee
		// timer and drops the service reference and album art drawables.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		if (marqueeHelper != null)
		{
			marqueeHelper.stop();
		}
		audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Converts the list position to a playlist index; negative indexes are ignored.
		int itemIndex = position + listOffset;

		if (itemIndex >= 0)
		{
			playTrack(itemIndex);
		}

		super.onListItemClick(l, v, position, id);
	}
	
	// Options menu handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items handled here return true; the rest fall through to ActivityHelper and then to the
		// superclass.
		boolean returnValue = false;

		switch (item.getItemId())
		{
		case R.id.stop:
			{
				if (audioService != null)
				{
					final Intent actionStopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(actionStopIntent);
				}
				returnValue = true;
			}
			break;
		case R.id.refresh:
			{
				// Save the list position and expand the playlist again.
				savePlaybackPosition();
				expandPlaylist();
				returnValue = true;
			}
			break;
		case R.id.share:
			{
				startActivity(createShareIntent());
				returnValue = true;
			}
			break;
		case R.id.shuffle_mode_on:
			{
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// Returning false sends the item on to ActivityHelper.handleOptionsItem and the superclass
				// as well.
				returnValue = false;
			}
			break;
		case R.id.shuffle_mode_off:
			{
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				returnValue = false;
			}
			break;
		case R.id.repeat_mode_off:
			{
				// Repeat changes need a playlist; without one the item falls through.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					returnValue = true;
				}
				else
				{
					returnValue = false;
				}
			}
			break;
		case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					returnValue = true;
				}
				else
				{
					returnValue = false;
				}
			}
			break;
		case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					returnValue = true;
				}
				else
				{
					returnValue = false;
				}
			}
			break;
		case R.id.goto_current_track:
			{
				int currentIndex = -1;
				if (playlist != null)
				{
					AudioService service = audioService;
					// Only a service playing this playlist supplies a current index; otherwise it
					// stays -1.
					if (isPlayingPlaylist())
					{
						currentIndex = service.getPlaylist().getCurrentIndex();
					}
				}

				// A service playing this playlist selects its current track's row; without one,
				// the "no current track" toast.
				if (currentIndex != -1)
				{
					// The playlist index is converted back to a list row by subtracting
					// listOffset.
					getListView().setSelection(currentIndex - listOffset);
				}
				else
				{
					Toast.makeText(this, 
						       R.string.no_current_track,
						       Toast.LENGTH_LONG).show();
				}

				returnValue = true;
			}
			break;
		default:
			returnValue = false;
			break;
		}

		// Unhandled items may be theme commands
		return returnValue || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();

		// The scroll position is stored on every pause so updateListView can restore it.
		savePlaybackPosition();
		
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d)
	{
		// For track info, each optional field's heading, divider and text are shown or set to GONE
		// depending on whether the value is empty; the title falls back to the "no title" string.
		// For the progress dialog, the lookup task for the pending item is started.
		super.onPrepareDialog(id, d);
		TextView tv;

		switch (id)
		{
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null)
			{
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (tv != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading, line;
				
				// Artist
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// Restore the scroll position once the layout is done
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so the saved scroll offset is applied after the dialog has
							// laid out its text.
							sv.post(new Audio83057ScrollToPositionRunnable(this, sv));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_PREPARING_TRACK_INFO_TASK:
			{
				AudioItem trackToGet = pendingTrackInfoItem;

				if (trackToGet != null)
				{
					// Live streams use RemoteInfoTask, bundled assets AssetInfoTask, and other
					// tracks MetadataExtractTask; the task is kept in trackInfoTask so it can be
					// cancelled.
					if (trackToGet.getType().isLiveStream())
					{
						// Live streams get their info from the stream itself
						pendingTrackInfoItem = trackToGet;
	
						Audio83057StreamInfoCallback streamCallback = new Audio83057StreamInfoCallback(this, trackToGet);
						RemoteInfoTask streamTask = new RemoteInfoTask(streamCallback);
						trackInfoTask = streamTask;
						streamTask.execute(trackToGet.getUri());
					}
					else
					{
						pendingTrackInfoItem = trackToGet;
						Audio83057TrackInfoCallback callback = new Audio83057TrackInfoCallback(this, trackToGet);
						
						if (trackToGet.isAsset())
						{
							// Read the tags from the bundled asset
							AssetInfoTask task = new AssetInfoTask(callback);
							trackInfoTask = task;
	
							try
							{
								// Prefix the playlist's asset folder, if any
								String path = trackToGet.getUri();
								String basePath = (playlist != null) ? playlist.getFolder() : null;
								
								// With folder f and URI t.mp3 the asset path becomes f/t.mp3; a
								// null or empty folder leaves the URI as the path.
								if (basePath != null && !"".equals(basePath))
								{
									path = basePath + "/" + path;
								}
								
								AssetFileDescriptor afd = getAssets().openFd(path);
								task.execute(afd);
							}
							catch (IOException e)
							{
								// If the asset can't be opened, the task and pending item are
								// cleared and the dialog is still shown for the item.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								
								if (handler != null)
								{
									// Dialogs are shown from the UI thread
									handler.post(new Audio83057ShowTrackInfoRunnable(this, trackToGet));
								}
							}
						}
						else
						{
							// Read the tags from the downloaded file
							MetadataExtractTask dlTask = new MetadataExtractTask(callback);
							trackInfoTask = dlTask;
							dlTask.execute(trackToGet.getUri());
						}
					}
				}
				else
				{
					// With no pending item an error runnable is posted instead.
					if (handler != null)
					{
						// Dialogs are shown from the UI thread
						handler.post(new Audio83057TrackInfoErrorRunnable(this));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Update the shuffle mode
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMenu != null)
		{
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			
			if (shuffleSubMenu != null)
			{
				// The checked sub-item follows the stored mode each time the menu is shown; any
				// mode other than SEQUENTIAL checks "on".
				MenuItem shuffleModeItem = shuffleSubMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);

				if (shuffleModeItem != null)
				{
					shuffleModeItem.setChecked(true);
				}
			}
		}
		
		// Update the repeat mode
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		
		if (repeatMenu != null)
		{
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			
			if (repeatSubMenu != null)
			{
				int currentRepeatMode;
				
				RepeatMode repeatMode = this.getRepeatMode();
				
		        switch (repeatMode)
		        {
		        // Unknown repeat modes check the "off" item.
		        case OFF: 		currentRepeatMode = R.id.repeat_mode_off;     break;
		        case ONE_TRACK: currentRepeatMode = R.id.repeat_mode_single;   break;
		        case ALL_TRACKS: currentRepeatMode = R.id.repeat_mode_all;    break;
		        default:        currentRepeatMode = R.id.repeat_mode_off;     break;
		        }
		        
		        MenuItem repeatModeItem = repeatSubMenu.findItem(currentRepeatMode);
		        
				if (repeatModeItem != null)
				{
		        	repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Reload or re-expand an expandable playlist depending on the playlist manager's status
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio83057_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it to the list once and clears it.
		savedListState = (Parcelable)savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore the list view's state
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Keys written here match the ones onCreate and onRestoreInstanceState read back.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
				
		// Save the track info dialog state so it can be restored after rotation
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read live from the dialog's scroll view only while the dialog is
		// shown; otherwise the last stored value is not written.
		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActivityHelper.updateActionBar(getSupportActionBar(), themeId);

		// Update the playback source.
		playbackSource = PodcastPreferences.getPlayerType(this);
		
		// Binds the audio service with the START action only if it is neither bound nor binding,
		// and likewise the cache service, then registers the three receivers and refreshes the
		// seek bar.
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			
			final Intent actionStartIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START",
											null,
											this,
											AudioService.class);

			actionStartIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			bindService(actionStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for broadcasts from the audio service
		if (audioServiceReceiver == null)
		{
			IntentFilter audioIntentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new Audio83057$AudioServiceReceiver(this);
	
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}
		
		// Register for notifications from the ringtone service
		if (ringtoneReceiver == null)
		{
			IntentFilter setRingtoneIntentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio83057$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, setRingtoneIntentFilter);
			}
		}
		
		// Register for notifications from the playlist manager
		if (playlistReceiver == null)
		{
			IntentFilter playlistIntentFilter = new IntentFilter("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio83057$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Save an expandable playlist unless the playlist manager is busy with it
		if (playlistExpandable && !Audio83057_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		// Cancel a pending loader (if any)
		if (pendingLoader != null)
		{
			pendingLoader.cancel(true);
			pendingLoader = null;
		}

		// Disconnect from the audio service
		if (serviceConnected || serviceBinding)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceBound || cacheBindRequested)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
		}

		// Unregister broadcast receivers
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropped so updateSeekBar and setTrackTitle look the views up again after the activity
		// restarts.
		trackTitleView = null;
		seekBar = null;
		
		// Get rid of the indeterminate progress item
		hideExpandingProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do when the user leaves the activity.
	}
}
