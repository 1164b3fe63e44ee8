/*
 * Shows a fixed set of audio tracks as a list and drives a bound playback service and a bound
 * cache service. onCreate builds the playlist directly from resource arrays, or, for an expandable
 * list, asks the playlist manager service to load a saved JSON copy; that answer comes back by
 * broadcast to the playlist receiver. onStart binds both services and registers three receivers,
 * and onStop unbinds and unregisters them, so the service fields can be null at any time. Shuffle
 * and repeat modes live in shared preferences and are copied into both the local playlist and the
 * service's playlist.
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

public class Audio83103 extends SherlockListActivity implements View.OnClickListener {

    /**
     * This static helper is shared by all instances and decides in onCreate whether the action bar
     * shows home-as-up.
     */
    private static HomeAsUpHelper themeFactory = new HomeAsUpHelper();

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it in once.
     */
    int themeResId = -1;

    /**
     * True when the resource arrays allow expansion. It is restored across recreation and decides
     * whether onRestart reloads the list and onStop saves it.
     */
    private boolean playlistExpandable;

    PlaylistTask playlistLoader;

    boolean forceRefresh = false;
    /**
     * onCreate clears this flag. While it is true, updateListView may start track 0 once and then
     * clears it.
     */
    boolean needsListRefresh;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is also saved with the
     * instance state.
     */
    private boolean needRefreshAction;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView artworkView;
    private TextView totalTimeView;

    TextView currentTimeView;
    private TextView trackTitleView;
    String statusText;

    /**
     * This field is cleared in onStop; updateSeekBar looks the view up again on every call.
     */
    SeekBar seekBar;
    private final Handler uiHandler = new Handler();
    /**
     * The timer is started while playback is paused and stopped while playing, preparing or
     * stopped.
     */
    RepeatingTimer progressUpdater = new RepeatingTimer(new Audio83103BlinkRunnable(this));
    /**
     * updateSeekBar posts this on the seek bar one second later while the service is playing.
     */
    Runnable seekUpdater = new Audio83103ProgressUpdater(this);
    /**
     * Holds the running track-info task so that onDestroy can cancel it.
     */
    Cancelable currentTask;
    private Audio83103CacheStateRefreshTask loadTask;

    /**
     * The item whose info dialog 3 is loading. It is saved under GettingTrackInfo, so a recreated
     * activity knows a lookup was in progress.
     */
    AudioItem pendingItem;

    /**
     * These fields hold the values dialog 2 displays; onSaveInstanceState and onCreate carry them
     * across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;

    /**
     * Feature switches that gate the context menu entries and the share menu item; all of them
     * start out true here.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * shows the spinner once the item has been created.
     */
    private boolean progressActionPending;

    private MenuItem refreshMenuItem;
    private boolean retainingConfig;
    /**
     * onRestoreInstanceState captures the list scroll state, and onResume applies it once and then
     * clears it.
     */
    private Parcelable savedListState;
    private PlayerType streamType = PlayerType.STREAM;

    Playlist playlist;
    AudioService audioService;
    /**
     * serviceBound and bindRequested together stop onStart and playTrack from binding twice;
     * onStop clears both after unbinding.
     */
    boolean serviceBound = false;
	private boolean bindRequested = false;

    private Toast statusToast = null;
    /**
     * Together with cacheBindRequested, this guards the cache-service bind in the same way that
     * serviceBound guards the playback bind.
     */
    boolean hasPendingAction;
    private boolean cacheBindRequested = false;

    /**
     * Holds the display rotation read at the end of onCreate; -1 until then.
     */
    private int screenRotation = -1;
    private static boolean initialized = true;
    /**
     * These connection objects fill in audioService and audioCacheService when the binds complete.
     */
    private ServiceConnection audioServiceConnection = new Audio83103PlaybackConnection(this);
    private Audio83103$AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection cacheServiceConnection = new Audio83103CacheConnection(this);
    AudioCacheService audioCacheService;

    private Audio83103$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio83103$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Builds "title (album, artist, year)" and leaves out the empty parts along with their commas,
     * then appends the uri when the item asks for it. For example, title "T", no album, artist "A"
     * and year "Y" give "T (A, Y)". With no title, the uri alone is used. The result is wrapped in
     * the listening_to string.
     */
    private String describeItem2(AudioItem item) {
	String track = "";
	if (item != null) {
	    track = item.getTitle();
	    if ((track != null) && (track.length() > 0)) {
		String album = item.getAlbum();
		String artist = item.getArtist();
		String year = item.getYear();
		boolean hasAlbum = ((album != null) && (album.length() > 0));
		boolean hasArtist = ((artist != null) && (artist.length() > 0));
		boolean hasYear = ((year != null) && (year.length() > 0));
		if (hasAlbum || hasArtist || hasYear) {
		    track = track + " (";
		    if (hasAlbum) {
			track = track + album;
			if (hasArtist) {
			    track = track + ", " + artist;
			}
			if (hasYear) {
			    track = track + ", " + year;
			}
		    } else if (hasArtist) {
			track = track + artist;
			if (hasYear) {
			    track = track + ", " + year;
			}
		    } else if (hasYear) {
			track = track + year;

		    }
		    track = track + ")";
		}
		// The uri is added only in the titled branch; an untitled item already uses the uri as its
		// whole text.
		if (item.shouldShowUri()) {
		    if (track.length() > 0) {
			track = track + " ";
		    }
		    track = track + item.getUri();
		}
	    } else {
		String filename = item.getUri();
		if ((filename != null) && (filename.length() > 0)) {
		    track = item.getUri();
		} else {
		    track = "";
		}
	    }
	}
	// An empty track, as for a null item, gives "" so the caller falls back to the app title.
	return track.length() > 0 ? getString(R.string.listening_to, track) : "";
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the row is a
     * valid item, that the item is not a live stream, and that telephony is present for ringtones.
     * Each failure shows a long toast and returns. The work itself is done by SetRingtoneService,
     * which answers by broadcast.
     */
    private void setAsRingtone(int rowIndex, int ringtoneType) {
	String state = Environment.getExternalStorageState();
	if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    Toast.makeText(this,
		    getString(R.string.unable_to_set_no_external_storage,
			    ringtoneTypeName(ringtoneType)),
		    Toast.LENGTH_LONG).show();
	    return;
	}
	if (playlist == null) {
	    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
		    .show();
	    return;
	}
	AudioItem item = null;
	if (playlist.isValidIndex(rowIndex)) {
	    item = playlist.getItem(rowIndex);
	}
	if (item == null) {
	    Toast.makeText(this,
		    R.string.error_could_not_get_selected_item,
		    Toast.LENGTH_LONG).show();
	    return;
	}
	if (item.getType().isLiveStream()) {
	    Toast.makeText(this,
		    getString(R.string.unable_to_set_live_stream,
			    ringtoneTypeName(ringtoneType)),
		    Toast.LENGTH_LONG).show();
	    return;
	}
	// Only TYPE_RINGTONE needs telephony; notification and alarm sounds are allowed on devices without a
	// phone radio.
	if (!supportsRingtone()) {
	    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		Toast.makeText(this,
			R.string.unable_to_set_ringtone_on_wifi,
			Toast.LENGTH_LONG).show();
		return;
	    }
	}
	// The service receives the item, the playlist folder and the ringtone type in the intent
	// extras.
	Intent i = new Intent(this, SetRingtoneService.class);
	i.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM",
		item);
	i.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
		playlist.getFolder());
	i.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE",
		ringtoneType);
	startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
	LifecycleHelper.onBackPressed(this);
	super.onBackPressed();
    }

    /**
     * Transport buttons, shuffle and repeat indicators share this handler, and it tells them apart
     * by view id.
     */
    public void onClick(View view) {
	if (view == null) {
	    return;
	}
	int viewId = view.getId();
	// Play first hands this activity's playlist to the service and resets it, then asks it to play
	// the current index, or 0 when there is no playlist.
	if (viewId == R.id.play) {
	    if (audioService != null) {
		audioService.setPlaylist(playlist);
		audioService.reset();
		Intent i = new Intent(audioService.getPlayAction(),
			null, this, audioService.getClass());
		int trackIndex = 0;
		if (playlist != null) {
		    trackIndex = playlist.getCurrentIndex();
		}
		i.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX",
			trackIndex);
		i.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
			0);
		startService(i);
	    }
	} else if (viewId == R.id.pause) {
	    if (audioService != null) {
		Intent i = new Intent(audioService.getPauseAction(),
			null, this, audioService.getClass());
		startService(i);
	    }
	} else if (viewId == R.id.stop) {
	    if (audioService != null) {
		Intent i = new Intent(audioService.getStopAction(),
			null, this, audioService.getClass());
		startService(i);
	    }
	} else if (viewId == R.id.prev) {
	    // When the service is not playing this list, previous and next only move the local cursor
	    // and redraw the rows; nothing plays.
	    if (isPlayingPlaylist()) {
		Intent i = new Intent(audioService.getPreviousAction(),
			null, this, audioService.getClass());
		startService(i);
	    } else {
		if (playlist != null) {
		    playlist.previous();
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
		    }
		} else {
		    Toast.makeText(this, R.string.error_no_playlist,
			    Toast.LENGTH_LONG).show();
		}
	    }
	} else if (viewId == R.id.next) {
	    if (isPlayingPlaylist()) {
		Intent i = new Intent(audioService.getNextAction(),
			null, this, audioService.getClass());
		startService(i);
	    } else {
		if (playlist != null) {
		    playlist.advance(AdvanceReason.MANUAL);
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
		    }
		} else {
		    Toast.makeText(this, R.string.error_no_playlist,
			    Toast.LENGTH_LONG).show();
		}
	    }
	} else if (viewId == R.id.indicator_shuffle_box) {
	    // The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows the matching toast.
	    com.draralio.audio.bible.kjv.offline.PlayOrder mode = currentShuffleMode();
	    if (mode == com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL) {
		setShuffleMode(
			com.draralio.audio.bible.kjv.offline.PlayOrder.SHUFFLE,
			getString(R.string.audio_shuffle_is_on));
	    } else {
		setShuffleMode(
			com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL,
			getString(R.string.audio_shuffle_is_off));
	    }
	} else if (viewId == R.id.indicator_repeat_box) {
	    // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	    RepeatMode mode = currentRepeatMode();
	    switch (mode) {
	    case OFF:
		setRepeatMode(RepeatMode.ONE_TRACK,
			getString(R.string.repeating_current_song));
		break;
	    case ONE_TRACK:
		setRepeatMode(RepeatMode.ALL_TRACKS,
			getString(R.string.repeating_all_songs));
		break;
	    case ALL_TRACKS:
		setRepeatMode(RepeatMode.OFF,
			getString(R.string.repeat_is_off));
		break;
	    default:
		break;
	    }
	}
    }

    /**
     * onCreateContextMenu stores the adapter position as the item id and uses the group id to pick
     * the action. The row index is that position plus listOffset.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
	boolean handled = true;

	int selectedItem = item.getItemId();
	if (selectedItem == -1) {
	    return super.onContextItemSelected(item);
	}
	// listOffset is only read in this class, so it keeps its default 0 and the row index equals
	// the adapter position.
	int rowIndex = listOffset + selectedItem;
	switch (item.getGroupId()) {
	case 1:
	    if (ringtoneEnabled) {
		setAsRingtone(rowIndex, RingtoneManager.TYPE_RINGTONE);
	    }
	    break;
	case 2:
	    if (notificationEnabled) {
		setAsRingtone(rowIndex, RingtoneManager.TYPE_NOTIFICATION);
	    }
	    break;
	case 3:
	    if (alarmEnabled) {
		setAsRingtone(rowIndex, RingtoneManager.TYPE_ALARM);
	    }
	    break;
	case 4:
	    if (contextShareEnabled) {
		Intent intent = null;
		if (playlist != null) {
		    AudioItem audioItem = playlist.getItem(rowIndex);
		    if (audioItem != null) {
			String shareText = describeItem2(audioItem);
			if (shareText.length() == 0) {
			    shareText = getString(
				    R.string.listening_to,
				    ActivityHelper.getAppTitle(
					    this,
					    themeResId));
			}
			intent = new Intent(
				"android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra(
				"android.intent.extra.TEXT",
				shareText);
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
		if (intent != null) {
		    startActivity(intent);
		}
	    }
	    break;
	// Stores the item and opens dialog 3; onPrepareDialog then starts the lookup task for
	// pendingItem.
	case 6:
	    if (playlist != null) {
		AudioItem audioItem = playlist.getItem(rowIndex);
		if (audioItem != null) {
		    boolean streamable = audioItem.getType().isLiveStream();
		    pendingItem = audioItem;
		    showDialog(3);
		}
	    }
	    break;
	// Groups 11 and 12 differ only in the autoplay flag. A bound cache service is called directly;
	// otherwise a DOWNLOAD intent starts it, so the request still works before the bind completes.
	case 11:
	    if (playlist != null) {
		AudioItem audioItem = playlist.getItem(rowIndex);
		if ((audioItem != null) && audioItem.isDownloadable()
			&& !audioItem.getType().isLiveStream()) {
		    boolean autoplay = true;
		    if (audioCacheService != null) {
			audioCacheService.download(audioItem.getUri(), false,
				autoplay);
		    } else {
			Intent msg = new Intent(
				"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
				null, getApplicationContext(),
				AudioCacheService.class);
			msg.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
				audioItem.getUri());
			msg.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
				autoplay);
			startService(msg);
		    }
		}
	    }
	    break;
	case 12:
	    if (playlist != null) {
		AudioItem audioItem = playlist.getItem(rowIndex);
		if ((audioItem != null) && audioItem.isDownloadable()
			&& !audioItem.getType().isLiveStream()) {
		    boolean autoplay = false;
		    if (audioCacheService != null) {
			audioCacheService.download(audioItem.getUri(), false,
				autoplay);
		    } else {
			Intent msg = new Intent(
				"com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
				null, getApplicationContext(),
				AudioCacheService.class);
			msg.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
				audioItem.getUri());
			msg.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY",
				autoplay);
			startService(msg);
		    }
		}
	    }
	    break;
	case 13:
	    if ((playlist != null) && (audioCacheService != null)) {
		AudioItem audioItem = playlist.getItem(rowIndex);
		if (audioItem != null) {
		    audioCacheService.cancelDownload(audioItem.getUri());
		}
	    }
	    break;
	case 14:
	    playTrack(rowIndex);
	    break;
	case 15:
	    playTrack(rowIndex);
	    break;
	case 16:
	    // Pause and stop (group 17) act only when the row is the service's current track in this
	    // same list, and they turn autoplay off first so the service does not move on by itself.
	    if (audioService != null) {
		boolean pause = false;
		if (playlist != null) {
		    pause = playlist.isSamePlaylist(audioService.getPlaylist())
			    && playlist.isCurrentIndex(rowIndex);
		}
		if (pause) {
		    audioService.reset();
		    audioService.setAutoPlay(false);
		    Intent input = new Intent(audioService.getPauseAction(), null,
			    this, audioService.getClass());
		    startService(input);
		}
	    }
	    break;
	case 17:
	    if (audioService != null) {
		boolean stop = false;
		if (playlist != null) {
		    stop = playlist.isSamePlaylist(audioService.getPlaylist())
			    && playlist.isCurrentIndex(rowIndex);
		}
		if (stop) {
		    audioService.reset();
		    audioService.setAutoPlay(false);
		    Intent i = new Intent(audioService.getStopAction(), null,
			    this, audioService.getClass());
		    startService(i);
		}
	    }
	    break;
	// Resets the saved progress for the row to 0. If the row is the service's current track, the
	// service also seeks to 0. The list is redrawn only when something was reset.
	case 18:
	    if ((audioService != null) && (playlist != null)) {
		boolean stop = false;
		if (playlist != null) {
		    stop = playlist.isSamePlaylist(audioService.getPlaylist())
			    && playlist.isCurrentIndex(rowIndex);
		}
		if (stop) {
		    audioService.reset();
		    audioService.setAutoPlay(false);
		    audioService.seekTo(0);
		    if (audioCacheService != null) {
			audioCacheService.setProgress(
				playlist.getItemUri(rowIndex),
				0);
		    }
		} else if (audioCacheService != null) {
		    audioCacheService.setProgress(
			    playlist.getItemUri(rowIndex),
			    0);
		    stop = true;
		} else {
		    stop = false;
		}
		if (stop) {
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
		    }
		}
	    }
	    break;
	// Deletes the cached file, either through the bound service or through a DELETE intent when
	// the service is not bound.
	case 19:
	    if (playlist != null) {
		AudioItem audioItem = playlist.getItem(rowIndex);
		if (audioItem != null) {
		    if (audioCacheService != null) {
			audioCacheService.deleteItem(audioItem
				.getUri());
		    } else {
			Intent input = new Intent(
				"com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE",
				null, getApplicationContext(),
				AudioCacheService.class);
			input.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
				audioItem.getUri());
			startService(input);
		    }
		}
	    }
	    break;
	default:
	    handled = super.onContextItemSelected(item);
	}

	return handled;
    }

    /**
     * Order matters here. The controls are inflated before the buttons are looked up, and the
     * instance state is restored before the playlist decision, because showingTrackInfo and the
     * pending item set the load's maximum age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.audio_list);

	// The music controls are inflated from a ViewStub; if inflation returns null, the stub is
	// hidden.
	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	if (stub != null) {
	    stub.setLayoutResource(R.layout.music_controls);
	    // With View.NO_ID, the inflated layout keeps its own id.
	    stub.setInflatedId(View.NO_ID);
	    View inflated = stub.inflate();
	    if (inflated == null) {
		stub.setVisibility(View.GONE);
	    } else {
		TextView titleView = (TextView) inflated
			.findViewById(R.id.track_title);
		if (titleView != null) {
		    try {
			// If the color cannot be parsed, the title keeps its default text color.
			int color = ColorParser.parseColor("#bebebe");
			titleView.setTextColor(color);
		    } catch (IllegalArgumentException iae) {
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
	ImageButton stopButton = (ImageButton) findViewById(R.id.prev);
	if (stopButton != null) {
	    stopButton.setOnClickListener(this);
	}
	ImageButton stopButton1 = (ImageButton) findViewById(R.id.next);
	if (stopButton1 != null) {
	    stopButton1.setOnClickListener(this);
	}

	View shuffleBox = findViewById(R.id.indicator_shuffle_box);
	if (shuffleBox != null) {
	    shuffleBox.setOnClickListener(this);
	}
	View repeatBox = findViewById(R.id.indicator_repeat_box);
	if (repeatBox != null) {
	    repeatBox.setOnClickListener(this);
	}

	boolean useHomeAsUp = false;
	if (themeResId == -1) {
	    themeResId = ActivityHelper.getThemeId(this);
	}

	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	    useHomeAsUp = themeFactory.shouldUseHomeAsUp(this, "classic");
	    ActivityHelper.setupActionBar(actionBar,
		    false, useHomeAsUp);
	    ActivityHelper.applyTheme(this, actionBar, themeResId);
	}

	ListView listView = getListView();

	registerForContextMenu(listView);

	View v = findViewById(R.id.background_frosting);
	if (v != null) {
	    // This is an ARGB color int: alpha 0x7f (about half opaque) over dark gray.
	    v.setBackgroundColor(0x7f333333);
	}

	boolean getTrackInfo = false;
	if (savedInstanceState != null) {
	    showingTrackInfo = savedInstanceState
		    .getBoolean("ShowingTrackInfo");
	    pendingItem = savedInstanceState
		    .getParcelable("GettingTrackInfo");
	    // A saved pending item means that dialog 3 was loading when the activity went away.
	    if (pendingItem != null) {
		getTrackInfo = true;
	    }
	    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    trackInfoShoutcast = savedInstanceState
		    .getString("TrackInfoShoutcast");
	    trackInfoDescription = savedInstanceState
		    .getString("TrackInfoDescription");
	    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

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
	needsListRefresh = false;

	// When the manager service is busy loading or expanding, its broadcast will deliver the list,
	// so nothing is requested here.
	if (!Audio83103_PlaylistManager.isLoadingOrExpanding(this)) {
	    playlistExpandable = Playlist.isExpandable(this, R.array.Audio83103_track_types, R.array.Audio83103_track_files);
	    if (playlistExpandable) {
		needRefreshAction = true;
		// 86400000 ms is 24 hours. A maximum age of 0 is passed instead when the track info dialog
		// is showing or loading.
		long maxAgeMilliSecs = 86400000L;
		if (showingTrackInfo || getTrackInfo) {
		    maxAgeMilliSecs = 0L;
		}
		loadPlaylist(maxAgeMilliSecs);
	    } else {
		// A non-expandable list is built synchronously from the resource arrays and shown at once,
		// with no manager round trip.
		playlist = new PlaylistExpander(
				    this)
				    .setPath(
					    "Audio83103/playlist_513004_530702_83103")
				    .setTracks(
					    this,
					    R.array.Audio83103_track_files,
					    R.array.Audio83103_track_titles,
							    R.array.Audio83103_track_descriptions,
					    R.array.Audio83103_track_types)
				    .setSource(
					    PlaylistSource.AUTOMATIC)
				    .setPlayOrder(
					    currentShuffleMode())
				    .setRepeatMode(
					    currentRepeatMode())
				    .setOwner(this.getClass().getName())
				    .build();
		updateListView(listView);
	    }
	} else {
	    // A fresh start recomputes the expandable flag, because no saved flag exists. The spinner
	    // is shown only for an expansion, not for a load.
	    if (savedInstanceState == null) {
		playlistExpandable = Playlist.isExpandable(this, R.array.Audio83103_track_types, R.array.Audio83103_track_files);
		needRefreshAction = playlistExpandable;
	    }
	    if (Audio83103_PlaylistManager.isExpanding(this)) {
		showProgressAction();
	    }
	}

	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	LifecycleHelper.onCreate(this,
		(LinearLayout) findViewById(R.id.contentLayout));
	ScreenHelper.applyTo(this);

	// The rotation is read after the layout and helpers are set up.
	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	if (display != null) {
	    screenRotation = display.getRotation();
	}
    }

    /**
     * Each menu entry's id is the adapter position, and its group id (1 to 4) selects the action
     * in onContextItemSelected. Nothing is added for rows outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	// This is the same row mapping as onContextItemSelected, so both methods resolve the same
	// item.
	int rowIndex = info.position + listOffset;
	if ((playlist != null) && playlist.isValidIndex(rowIndex)) {
	    AudioItem item = playlist.getItem(rowIndex);
	    if (item != null) {
		menu.setHeaderTitle(item.getTitle());
		menu.add(6, info.position, 0,
			R.string.audio_context_menu_track_info);
	    } else {
		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    }
	    // The ringtone entry also needs telephony, which matches the check inside setAsRingtone.
	    if (ringtoneEnabled) {
		if (supportsRingtone()) {
		    menu.add(1, info.position, 0,
			    R.string.audio_context_menu_ringtone);
		}
	    }
	    if (notificationEnabled) {
		menu.add(2, info.position, 0,
			R.string.audio_context_menu_notification_sound);
	    }
	    if (alarmEnabled) {
		menu.add(3, info.position, 0,
			R.string.audio_context_menu_alarm_sound);
	    }
	    if (contextShareEnabled) {
		menu.add(4, info.position, 0,
			R.string.audio_context_menu_share);
	    }
	}
    }

    /**
     * Dialog 0 is About, 2 shows the track info and 3 is the progress shown while the info loads;
     * any other id goes to super.
     */
    @Override
    protected Dialog onCreateDialog(int dialog) {
	Dialog d = null;
	switch (dialog) {
	case 0:
	    d = AboutDialogFactory.createAboutDialog(this);
	    break;
	case 2:
	    LayoutInflater inflater = LayoutInflater.from(this);
	    // The inflated view is kept in trackInfoView so that onPrepareDialog and
	    // onSaveInstanceState can fill it in and read its scroll position.
	    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    d = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title)
		    .setView(trackInfoView)
		    .setPositiveButton(android.R.string.ok,
			    new ClearFlagClickListener(this))
		    .setOnCancelListener(
			    new ClearFlagCancelListener(this)).create();
	    break;
	case 3:
	    ProgressDialog pd = new ProgressDialog(this);
	    d = pd;
	    pd.setMessage(getString(R.string.getting_track_info));
	    pd.setIndeterminate(true);
	    // The cancel listener is given the activity, so cancelling the dialog can reach the
	    // loading task.
	    pd.setOnCancelListener(new LoadCancelListener(this));
	}
	if (d == null) {
	    d = super.onCreateDialog(dialog);
	}
	return d;
    }

    /**
     * Inflates the list menu and then the default menu into the same Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.audio_list_options_menu, menu);
	if (shareMenuEnabled) {
	    MenuItem item = menu.findItem(R.id.share);
	    if (item != null) {
		ShareActionProvider actionProvider = (ShareActionProvider) item
			.getActionProvider();
		if (actionProvider != null) {
		    actionProvider
			    .setShareHistoryFileName("share_history.xml");
		    // The share intent is built once when the menu is created, so its text reflects the
		    // track playing at that moment.
		    actionProvider.setShareIntent(buildShareIntent());
		}
	    }
	} else {
	    menu.removeItem(R.id.share);
	}
	inflater
		.inflate(R.menu.default_options_menu, menu);

	// The refresh item is kept only for expandable lists. A spinner that was requested earlier is
	// shown now that the item exists.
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
     * Prefers the service's now-playing text when the service is prepared and the text is not the
     * "no track" string. Otherwise it describes the local current item. If neither yields text, it
     * shares the app title.
     */
    private Intent buildShareIntent() {
	String shareText = "";
	if ((audioService != null) && audioService.isPrepared()) {
	    String trackName = audioService.getNowPlayingText();
	    if ((trackName != null) && (trackName.length() > 0)
		    && !trackName.equals(getString(R.string.no_track))) {
		shareText = getString(R.string.listening_to, trackName);
	    }
	    AudioItem item = audioService.getCurrentItem();
	    if ((item != null) && item.shouldShowUri()) {
		if (shareText.length() > 0) {
		    shareText = shareText + " ";
		}
		shareText = shareText + item.getUri();
	    }
	} else {
	    // An index of -1 means no current item, so that case is skipped and falls to the app-title
	    // text.
	    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
		AudioItem item = playlist.getCurrentItem();
		shareText = describeItem2(item);
	    }
	}
	if (shareText.length() == 0) {
	    shareText = getString(R.string.listening_to,
		    ActivityHelper.getAppTitle(this, themeResId));
	}
	Intent msg = new Intent("android.intent.action.SEND");
	msg.setType("text/plain");
	msg.putExtra("android.intent.extra.TEXT", shareText);
	return msg;
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist receiver
     * handles.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
	Intent msg = new Intent(
		"com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.action.LOAD",
		null, this, Audio83103_PlaylistManager.class);
	msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
		"Audio83103_playlist.json");
	msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
		maxAgeMilliSecs);
	startService(msg);
    }

    /**
     * Cancels the info task, stops the timer and drops the service reference and the artwork
     * drawables. Unbinding and unregistering have already happened in onStop.
     */
    @Override
    protected void onDestroy() {
	LifecycleHelper.onDestroy(this);
	super.onDestroy();
	AudioService boundService = audioService;
	if (currentTask != null) {
	    currentTask.cancel(true);
	    currentTask = null;
	}
	pendingItem = null;
	if (progressUpdater != null) {
	    progressUpdater.stop();
	}
	audioService = null;
	if (artworkView != null) {
	    artworkView.setImageDrawable(null);
	    artworkView.setBackgroundDrawable(null);
	    artworkView = null;
	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	// A negative row index, which a positive listOffset could not produce, is ignored.
	int rowIndex = position + listOffset;
	if (rowIndex >= 0) {
	    playTrack(rowIndex);
	}
	super.onListItemClick(l, v, position, id);
    }

    /**
     * The repeat items count as handled only when a playlist exists. The shuffle items change the
     * mode but leave handled false, so they still reach ActivityHelper.handleOptionsItem and super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;

	switch (item.getItemId()) {
	case R.id.stop:
	    handled = true;
	    if (audioService != null) {
		Intent i = new Intent(audioService.getStopAction(),
			null, this, audioService.getClass());
		startService(i);
	    }
	    break;
	case R.id.shuffle_mode_on:
	    setShuffleMode(com.draralio.audio.bible.kjv.offline.PlayOrder.SHUFFLE,
		    null);
	    break;
	case R.id.shuffle_mode_off:
	    setShuffleMode(
		    com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL,
		    null);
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
	case R.id.refresh:
	    handled = true;
	    // The scroll position is saved first so that the expanded list reopens at the same spot
	    // through updateListView.
	    saveListPosition();
	    expandPlaylist();
	    break;
	case R.id.share:
	    handled = true;
	    startActivity(buildShareIntent());
	    break;
	case R.id.goto_current_track:
	    handled = true;
	    int currentIndex = -1;
	    if (playlist != null) {
		AudioService boundService = audioService;
		if (isPlayingPlaylist()) {
		    currentIndex = boundService.getPlaylist().getCurrentIndex();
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
	}
	if (handled) {
	    return true;
	}
	if (ActivityHelper.handleOptionsItem(this, item)
		|| super.onOptionsItemSelected(item)) {
	    return true;
	}
	return false;
    }

    /**
     * The list position, the playlist state and the current index are committed on every pause.
     */
    @Override
    protected void onPause() {
	LifecycleHelper.onPause(this);
	super.onPause();
	saveListPosition();
	retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields, and dialog 3 starts the lookup that will
     * produce them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	super.onPrepareDialog(id, dialog);

	// The view is filled in only when showingTrackInfo is set and onCreateDialog has inflated
	// trackInfoView.
	if (id == 2) {
	    if (showingTrackInfo && (trackInfoView != null)) {
		TextView titleTextView = (TextView) trackInfoView
			.findViewById(R.id.title_text);
		if (titleTextView != null) {
		    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
			titleTextView.setText(trackInfoTitle);
		    } else {
			titleTextView.setText(getString(R.string.track_has_no_title));
		    }
		}
		View artistHeading = trackInfoView
			.findViewById(R.id.artist_heading);
		View artistLine = trackInfoView.findViewById(R.id.artist_line);
		TextView artistTextView = (TextView) trackInfoView
			.findViewById(R.id.artist_text);
		// Each of the artist, album, year, shoutcast and description fields shows its heading,
		// divider line and text only when the value is non-empty; otherwise all three are hidden.
		if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
		    if (artistHeading != null) {
			artistHeading.setVisibility(View.GONE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.GONE);
		    }
		    if (artistTextView != null) {
			artistTextView.setVisibility(View.GONE);
		    }
		} else {
		    if (artistHeading != null) {
			artistHeading.setVisibility(View.VISIBLE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.VISIBLE);
		    }
		    if (artistTextView != null) {
			artistTextView.setText(trackInfoArtist);
			artistTextView.setVisibility(View.VISIBLE);
		    }
		}
		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		View albumLine = trackInfoView.findViewById(R.id.album_line);
		TextView albumTextView = (TextView) trackInfoView
			.findViewById(R.id.album_text);
		if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
		    if (albumHeading != null) {
			albumHeading.setVisibility(View.GONE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.GONE);
		    }
		    if (albumTextView != null) {
			albumTextView.setVisibility(View.GONE);
		    }
		} else {
		    if (albumHeading != null) {
			albumHeading.setVisibility(View.VISIBLE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.VISIBLE);
		    }
		    if (albumTextView != null) {
			albumTextView.setText(trackInfoAlbum);
			albumTextView.setVisibility(View.VISIBLE);
		    }
		}
		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		View yearLine = trackInfoView.findViewById(R.id.year_line);
		TextView yearTextView = (TextView) trackInfoView
			.findViewById(R.id.year_text);
		if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
		    if (yearHeading != null) {
			yearHeading.setVisibility(View.GONE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.GONE);
		    }
		    if (yearTextView != null) {
			yearTextView.setVisibility(View.GONE);
		    }
		} else {
		    if (yearHeading != null) {
			yearHeading.setVisibility(View.VISIBLE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.VISIBLE);
		    }
		    if (yearTextView != null) {
			yearTextView.setText(trackInfoYear);
			yearTextView.setVisibility(View.VISIBLE);
		    }
		}
		View shoutcastHeading = trackInfoView
			.findViewById(R.id.shoutcast_heading);
		View shoutcastLine = trackInfoView
			.findViewById(R.id.shoutcast_line);
		TextView shoutcastTextView = (TextView) trackInfoView
			.findViewById(R.id.shoutcast_text);
		if ((trackInfoShoutcast == null)
			|| (trackInfoShoutcast.length() <= 0)) {
		    if (shoutcastHeading != null) {
			shoutcastHeading.setVisibility(View.GONE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.GONE);
		    }
		    if (shoutcastTextView != null) {
			shoutcastTextView.setVisibility(View.GONE);
		    }
		} else {
		    if (shoutcastHeading != null) {
			shoutcastHeading.setVisibility(View.VISIBLE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.VISIBLE);
		    }
		    if (shoutcastTextView != null) {
			shoutcastTextView.setText(trackInfoShoutcast);
			shoutcastTextView.setVisibility(View.VISIBLE);
		    }
		}
		View commentHeading = trackInfoView
			.findViewById(R.id.description_heading);
		View commentLine = trackInfoView.findViewById(R.id.description_line);
		TextView commentTextView = (TextView) trackInfoView
			.findViewById(R.id.description_text);
		if ((trackInfoDescription == null)
			|| (trackInfoDescription.length() <= 0)) {
		    if (commentHeading != null) {
			commentHeading.setVisibility(View.GONE);
		    }
		    if (commentLine != null) {
			commentLine.setVisibility(View.GONE);
		    }
		    if (commentTextView != null) {
			commentTextView.setVisibility(View.GONE);
		    }
		} else {
		    if (commentHeading != null) {
			commentHeading.setVisibility(View.VISIBLE);
		    }
		    if (commentLine != null) {
			commentLine.setVisibility(View.VISIBLE);
		    }
		    if (commentTextView != null) {
			commentTextView.setText(trackInfoDescription);
			commentTextView.setVisibility(View.VISIBLE);

			// Restoring the saved scroll offset is posted so that it runs later on the UI thread
			// rather than during the prepare call.
			ScrollView scrollView = (ScrollView) trackInfoView
				.findViewById(R.id.scrollview);
			if (scrollView != null) {
			    scrollView.post(new ScrollToOffsetRunnable(this,
				    scrollView));
			}
		    }
		}
	    }
	} else if (id == 3) {
	    // The task is chosen by item kind: a live stream uses RemoteInfoTask on the uri, an asset
	    // uses AssetInfoTask on an opened descriptor, and anything else uses MetadataExtractTask
	    // on the uri.
	    AudioItem item = pendingItem;
	    if (item != null) {
		boolean isStream = item.getType().isLiveStream();
		pendingItem = item;
		if (isStream) {
		    Audio83103StreamInfoCallback callback = new Audio83103StreamInfoCallback(
			    this, item);
		    RemoteInfoTask task = new RemoteInfoTask(callback);
		    currentTask = task;
		    task.execute(new String[] { item.getUri() });
		} else {
		    Audio83103TrackInfoCallback callback = new Audio83103TrackInfoCallback(
			    this, item);
		    if (item.isAsset()) {
			AssetInfoTask task = new AssetInfoTask(
				callback);
			currentTask = task;
			try {
			    String prefix = null;
			    String filename = item.getUri();
			    // The asset path is the folder and the uri joined by "/": folder "a" and uri
			    // "b.mp3" give "a/b.mp3". A null or empty folder uses "b.mp3" alone.
			    prefix = (playlist != null) ? playlist.getFolder() : null;
			    String source = null;
			    if ((prefix == null) || "".equals(prefix)) {
				source = filename;
			    } else {
				source = prefix + "/" + filename;
			    }
			    task.execute(new AssetFileDescriptor[] { getAssets()
				    .openFd(source) });
			} catch (IOException e) {
			    e.printStackTrace();
			    currentTask = null;
			    pendingItem = null;
			    if (uiHandler != null) {
				uiHandler.post(new Audio83103TrackInfoRunnable(this, item));
			    }
			}
		    } else {
			MetadataExtractTask task = new MetadataExtractTask(
				callback);
			currentTask = task;
			task.execute(new String[] { item.getUri() });
		    }
		}
	    } else {
		// Without a pending item, such as after a lookup has already finished, an error runnable
		// is posted instead.
		if (uiHandler != null) {
		    uiHandler.post(new Audio83103TrackInfoErrorRunnable(this));
		}
	    }
	}
    }

    /**
     * Marks the submenu entries that match the stored shuffle and repeat modes, so the checked
     * state follows preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem item = menu.findItem(R.id.shuffle_mode);
	if (item != null) {
	    SubMenu sub = item.getSubMenu();
	    if (sub != null) {
		com.draralio.audio.bible.kjv.offline.PlayOrder mode = currentShuffleMode();
		int id;
		if (mode == com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL) {
		    id = R.id.shuffle_mode_off;
		} else {
		    id = R.id.shuffle_mode_on;
		}
		MenuItem checkedItem = sub.findItem(id);
		if (checkedItem != null) {
		    checkedItem.setChecked(true);
		}
	    }
	}
	MenuItem item2 = menu.findItem(R.id.repeat_mode);
	if (item2 != null) {
	    SubMenu sub = item2.getSubMenu();
	    if (sub != null) {
		RepeatMode repeatMode = currentRepeatMode();
		int id;
		switch (repeatMode) {
		case OFF:
		    id = R.id.repeat_mode_off;
		    break;
		case ONE_TRACK:
		    id = R.id.repeat_mode_single;
		    break;
		case ALL_TRACKS:
		    id = R.id.repeat_mode_all;
		    break;
		// An unexpected repeat mode shows as off, which matches the indicator's default.
		default:
		    id = R.id.repeat_mode_off;
		    break;
		}
		MenuItem checkedItem = sub.findItem(id);
		if (checkedItem != null) {
		    checkedItem.setChecked(true);
		}
	    }
	}
	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Added to adapter positions to get playlist rows; it is never assigned here, so it stays 0.
     */
    private int listOffset;

    /**
     * Only expandable lists are refreshed. An EXPANDED status expands again, SAVED reloads with a
     * maximum age of one day, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
	super.onRestart();
	if (playlistExpandable) {
	    LifecycleHelper.onRestart();
	    PlaylistStatus status = Audio83103_PlaylistManager
		    .readStatus(this);
	    if (status == PlaylistStatus.EXPANDED) {
		expandPlaylist();
	    } else if (status == PlaylistStatus.SAVED) {
		long maxAgeMilliSecs = 86400000L;
		loadPlaylist(maxAgeMilliSecs);
	    }
	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list scroll state is applied after super.onResume and only once, because savedListState
     * is cleared afterwards.
     */
    @Override
    protected void onResume() {
	super.onResume();
	if (savedListState != null) {
	    getListView().onRestoreInstanceState(savedListState);
	    savedListState = null;
	}
	LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
	retainingConfig = true;
	return super.onRetainNonConfigurationInstance();
    }

    /**
     * The list state and the track info values are saved so that onCreate and
     * onRestoreInstanceState can rebuild the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
	super.onSaveInstanceState(savedInstanceState);

	savedListState = getListView().onSaveInstanceState();
	savedInstanceState.putParcelable("listState", savedListState);

	if (pendingItem != null) {
	    savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
	}
	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

	// The scroll offset is read from the live dialog view only while it shows; otherwise the last
	// stored trackInfoScrollY is not written.
	if (showingTrackInfo && (trackInfoView != null)) {
	    View V = trackInfoView.findViewById(R.id.scrollview);
	    if (V != null) {
		trackInfoScrollY = V.getScrollY();
		savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    }
	}

	savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
	savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
	savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
	savedInstanceState.putString("TrackInfoYear", trackInfoYear);
	savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	savedInstanceState.putString("TrackInfoDescription",
		trackInfoDescription);
	savedInstanceState.putBoolean("StartProgressWhenActionReady",
		progressActionPending);
	savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
	savedInstanceState.putBoolean("PlaylistIsExpandable",
		playlistExpandable);
	savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the three receivers. The flags and null checks keep
     * repeated calls from binding or registering twice before onStop.
     */
    @Override
    protected void onStart() {
	super.onStart();
	LifecycleHelper.onStart(this);
	ActionBar actionBar = getSupportActionBar();
	ActivityHelper.updateActionBar(actionBar, themeResId);

	streamType = PodcastPreferences.getPlayerType(this);

	// Binding with a START action and player type 0 creates the service if needed;
	// audioServiceConnection sets audioService when the bind completes.
	if (!serviceBound && !bindRequested) {
	    bindRequested = true;
	    Intent msg = new Intent(
		    "com.draralio.audio.bible.kjv.offline.audio.action.START",
		    null, this, AudioService.class);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
		    0);
	    bindService(msg, audioServiceConnection,
		    Context.BIND_AUTO_CREATE);
	}
	// The cache service is bound the same way; cacheServiceConnection fills in audioCacheService.
	if (!hasPendingAction && !cacheBindRequested) {
	    cacheBindRequested = true;
	    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
		    Context.BIND_AUTO_CREATE);
	}

	// The receiver is registered once per start. onStop unregisters it and sets the field to null
	// so the next onStart registers a new one.
	if (audioServiceReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    audioServiceReceiver = new Audio83103$AudioServiceReceiver(this);
	    if (audioServiceReceiver != null) {
		registerReceiver(audioServiceReceiver, filter);
	    }
	}

	if (setRingtoneReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    setRingtoneReceiver = new Audio83103$SetRingtoneReceiver(this);
	    if (setRingtoneReceiver != null) {
		registerReceiver(setRingtoneReceiver, filter);
	    }
	}

	if (playlistManagerReceiver == null) {
	    IntentFilter filter = new IntentFilter(
		    "com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    filter.addAction("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    playlistManagerReceiver = new Audio83103$PlaylistManagerReceiver(this);
	    if (playlistManagerReceiver != null) {
		registerReceiver(playlistManagerReceiver, filter);
	    }
	}

	// Runs before any bind completes, so the seek bar is usually disabled here until a state
	// broadcast arrives.
	updateSeekBar();
    }

    /**
     * Undoes onStart in reverse: saves the list, cancels the cache refresh, unbinds both services
     * and unregisters the receivers.
     */
    @Override
    protected void onStop() {
	super.onStop();

	// Saving is skipped while the manager is already saving or expanding, so an expansion already
	// in progress is left to finish.
	if (playlistExpandable && !Audio83103_PlaylistManager.isSavingOrExpanding(this)) {
	    savePlaylist();
	}

	if (loadTask != null) {
	    loadTask.cancel(true);
	    loadTask = null;
	}

	// Unbinding also covers a request that has not yet connected; clearing the flags lets the next
	// onStart bind again.
	if (serviceBound || bindRequested) {
	    unbindService(audioServiceConnection);
	    serviceBound = false;
	    bindRequested = false;
	}
	if (hasPendingAction || cacheBindRequested) {
	    unbindService(cacheServiceConnection);
	    hasPendingAction = false;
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

	// Both view references are dropped so the next updateSeekBar and setTrackTitle find fresh
	// views.
	trackTitleView = null;
	seekBar = null;
	hideProgressAction();
	LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
	AudioService boundService = audioService;
    }

    /**
     * The row becomes the local current index, and the item is read through the adapter, which is
     * indexed by row here. The service gets the playlist, is reset, has autoplay turned off and is
     * asked to play that index.
     */
    void playTrack(int rowIndex) {
	if (playlist != null) {
	    playlist.setCurrentIndex(rowIndex);
	}
	// getListAdapter must be set already; it is set in onCreate or by the playlist receiver
	// through updateListView.
	AudioItem item = (AudioItem) getListAdapter().getItem(rowIndex);
	if ((item != null) && (audioService != null)) {
	    audioService.setPlaylist(playlist);
	    audioService.reset();
	    audioService.setAutoPlay(false);
	    Intent i = new Intent(audioService.getPlayAction(), null,
		    this, audioService.getClass());
	    i.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", rowIndex);
	    startService(i);
	    // Clearing the title view makes the next updateSeekBar set the title from the service's
	    // now-playing text.
	    trackTitleView = null;
	    // If the service is not bound yet, the play intent is also used to bind it; otherwise the
	    // seek bar is refreshed at once.
	    if (!serviceBound) {
		bindRequested = true;
		bindService(i, audioServiceConnection,
			Context.BIND_AUTO_CREATE);
	    } else {
		updateSeekBar();
	    }
	}
    }

    // Hands the reloaded playlist to the service, carrying over the service's current track.
    void applyPlaylist(Playlist newPlaylist) {
	if ((audioService != null) && (newPlaylist != null)) {
	    Playlist servicePlaylist = audioService.getPlaylist();
	    if (servicePlaylist != null) {
		// When the service plays a different playlist object that is the same list as the new one,
		// its current track carries over. If the new list does not hold the service's current item
		// at the service's index, the item is looked up by identity, then by uri. An index of -1
		// leaves the new list's index as it was.
		if (!servicePlaylist.isIdentical(playlist)) {
		    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
			return;
		    }
		    int index = servicePlaylist.getCurrentIndex();
		    if ((index == -1)
			    || !AudioItem.isSameItem(newPlaylist.getItem(index),
				    audioService.getCurrentItem())) {
			AudioItem current = audioService.getCurrentItem();
			if (current != null) {
			    index = newPlaylist.indexOf(current);
			    if (index == -1) {
				index = newPlaylist.indexOfUri(current.getUri());
			    }
			} else {
			    index = -1;
			}
		    }
		    if (newPlaylist.isValidIndex(index)) {
			newPlaylist.setCurrentIndex(index);
		    }
		}
		// The service's playback state is copied onto the new list so its rows show the same
		// state.
		newPlaylist.setState(audioService.getState());
	    }
	    // This point is reached when the service has no list, holds this same object, or holds the
	    // same list; a different list returned early above.
	    audioService.setPlaylist(newPlaylist);
	    audioService.reset();
	}
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
	return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
		&& new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A missing TelephonyManager is treated as supported; only PHONE_TYPE_NONE returns false.
     */
    private boolean supportsRingtone() {
	TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	if (tm == null) {
	    return true;
	}
	int phoneType = tm.getPhoneType();
	if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
	    return true;
	}
	return false;
    }

    /**
     * Gives the name used in the "unable to set" toasts. The only callers pass one of the three
     * RingtoneManager types; any other value throws.
     */
    private String ringtoneTypeName(int ringtoneType) {
	switch (ringtoneType) {
	case RingtoneManager.TYPE_RINGTONE:
	    return getString(R.string.ringtone);
	case RingtoneManager.TYPE_NOTIFICATION:
	    return getString(R.string.notification_sound);
	case RingtoneManager.TYPE_ALARM:
	    return getString(R.string.alarm_sound);

	}

	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Looks the bar up again on each call and leaves it disabled unless the service is playing
     * this activity's playlist.
     */
    final void updateSeekBar() {
	seekBar = (SeekBar) findViewById(R.id.seekbar);
	if (seekBar != null) {
	    SeekBar bar = seekBar;
	    bar.setEnabled(false);
	    // Without a matching service, the method returns before the seek listener and the
	    // play/pause buttons are updated.
	    if ((audioService == null) || !isPlayingPlaylist()) {
		return;
	    }
	    bar.setEnabled(true);
	    if (audioService.isPrepared()) {
		int totalPosition = audioService.getDuration();
		bar.setMax(totalPosition);
		if (trackTitleView == null) {
		    setTrackTitle(audioService.getNowPlayingText());
		}
		int curPosition = audioService.getPosition();
		String formatted;
		// A position or duration of -1 shows as "0:00", and the bar starts at 0.
		if (curPosition != -1) {
		    bar.setProgress(curPosition);
		    formatted = TimeFormatter.format(curPosition);
		} else {
		    bar.setProgress(0);
		    formatted = "0:00";
		}
		setCurrentTime(formatted);
		if (totalPosition != -1) {
		    formatted = TimeFormatter.format(totalPosition);
		} else {
		    formatted = "0:00";
		}
		setTotalTime(formatted);
		if (audioService.isPlaying()) {
		    // Removing the earlier post first keeps only one pending seekUpdater, even when this
		    // method runs repeatedly.
		    bar.removeCallbacks(seekUpdater);
		    bar.postDelayed(seekUpdater, 1000L);
		}
	    } else {
		bar.setProgress(0);
	    }
	    bar.setOnSeekBarChangeListener(
		    new ProgressSeekListener(this));
	    updatePlayPauseButtons(audioService.isPlaying());
	}
    }

    /**
     * The adapter is created on the first call; later calls only swap in the current playlist, so
     * the list view keeps its adapter.
     */
    void updateListView(ListView listView) {
	if (listView != null) {
	    if (getListAdapter() == null) {
		setListAdapter(new PlaylistAdapter(this,
			playlist,
			R.layout.audio_list_row_audio83103));
	    } else {
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		    adapter.setPlaylist(playlist);
		}
	    }

	    // Restores the scroll position saved by saveListPosition; with no saved values, the list
	    // starts at the top.
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    if (prefs != null) {
		int lastVisibleIndex = prefs.getInt("listIndex", 0);
		int lastVisibleTop = prefs.getInt("listTop", 0);
		getListView().setSelectionFromTop(lastVisibleIndex,
			lastVisibleTop);
	    }

	    // Starts track 0 when the service asks for autoplay, or when it is idle on another playlist.
	    // Checked once per refresh request.
	    if (needsListRefresh && (playlist != null) && (audioService != null)) {
		boolean playingPlaylist = playlist.isSamePlaylist(audioService
			.getPlaylist());
		if (audioService.shouldAutoPlay()) {
		    playTrack(0);
		} else if (audioService.isIdle() && !playingPlaylist) {
		    playTrack(0);
		}
		needsListRefresh = false;
	    }
	}
    }

    /**
     * At most one of play and pause is visible: pause shows only when playing is true and the
     * service is playing this list.
     */
    final void updatePlayPauseButtons(boolean playing) {
	boolean playingPlaylist = playing && isPlayingPlaylist();

	if (playButton == null) {
	    playButton = (ImageButton) findViewById(R.id.play);
	}
	if (playButton != null) {
	    if (playingPlaylist) {
		playButton.setVisibility(View.GONE);
	    } else {
		playButton.setVisibility(View.VISIBLE);
	    }
	}
	if (pauseButton == null) {
	    pauseButton = (ImageButton) findViewById(R.id.pause);
	}
	if (pauseButton != null) {
	    if (playingPlaylist) {
		pauseButton.setVisibility(View.VISIBLE);
	    } else {
		pauseButton.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Sets the local order and the service's copy. The service's list is reshuffled only when
     * hasSameOrder says its order differs from the local one. The mode is committed synchronously
     * under PLAYLIST_MODE, and a toast shows only for a non-empty message.
     */
    private void setShuffleMode(
	    com.draralio.audio.bible.kjv.offline.PlayOrder mode,
	    String msg) {
	if (playlist != null) {
	    playlist.setPlayOrder(mode);
	    if (mode == com.draralio.audio.bible.kjv.offline.PlayOrder.SHUFFLE) {
		playlist.shuffle();
	    }
	}
	Playlist p = null;
	if (audioService != null) {
	    p = audioService.getPlaylist();
	}
	if (p != null) {
	    p.setPlayOrder(mode);
	    if (mode == com.draralio.audio.bible.kjv.offline.PlayOrder.SHUFFLE) {
		boolean rearrange = false;
		if (playlist != null) {
		    rearrange = !p.hasSameOrder(playlist);
		} else {
		    rearrange = true;
		}
		if (rearrange) {
		    p.shuffle();
		}
	    }
	}
	updateShuffleIndicator(mode);
	SharedPreferences prefs = getSharedPreferences(
		"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("PLAYLIST_MODE", mode.name());
		editor.commit();
	    }
	}
	if ((msg != null) && (msg.length() > 0)) {
	    showToast(msg);
	}
    }

    /**
     * The stored name defaults to SEQUENTIAL. An unknown stored name makes valueOf throw. The
     * playlist and service fallbacks apply only when getSharedPreferences returns null.
     */
    final com.draralio.audio.bible.kjv.offline.PlayOrder currentShuffleMode() {
	com.draralio.audio.bible.kjv.offline.PlayOrder result = null;

	SharedPreferences prefs = getSharedPreferences(
		"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    String name = prefs.getString("PLAYLIST_MODE",
		    com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL.name());
	    result = com.draralio.audio.bible.kjv.offline.PlayOrder
		    .valueOf(name);
	}
	if (result == null) {
	    if (playlist != null) {
		result = playlist.getPlayOrder();
	    } else if (audioService != null) {
		result = audioService.getPlayOrder();
	    } else {
		result = com.draralio.audio.bible.kjv.offline.PlayOrder.SEQUENTIAL;
	    }
	}
	return result;
    }

    void updateShuffleIndicator(
	    com.draralio.audio.bible.kjv.offline.PlayOrder mode) {
	ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
	if (image != null) {
	    switch (mode) {
	    case SEQUENTIAL:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_off));
		break;
	    case SHUFFLE:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_on));
		break;
	    default:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_shuffle_off));
	    }
	}
    }

    /**
     * The mode is set on the service first and then on the local list, committed under
     * REPEAT_MODE, and a toast shows only for a non-empty message. The options menu passes null,
     * so it shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
	if (audioService != null) {
	    audioService.setRepeatMode(mode);
	}
	if (playlist != null) {
	    playlist.setRepeatMode(mode);
	}
	updateRepeatIndicator(mode);
	SharedPreferences prefs = getSharedPreferences(
		"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("REPEAT_MODE", mode.name());
		editor.commit();
	    }
	}
	if ((msg != null) && (msg.length() > 0)) {
	    showToast(msg);
	}
    }

    /**
     * Reads REPEAT_MODE with OFF as the default and falls back to the playlist or the service only
     * when there are no preferences; an unknown stored name makes valueOf throw.
     */
    final RepeatMode currentRepeatMode() {
	RepeatMode result = null;

	SharedPreferences prefs = getSharedPreferences(
		"com.draralio.audio.bible.kjv.offline.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    String name = prefs.getString("REPEAT_MODE",
		    RepeatMode.OFF.name());
	    result = RepeatMode.valueOf(name);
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

    void updateRepeatIndicator(RepeatMode mode) {
	ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
	if (image != null) {
	    switch (mode) {
	    case OFF:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_repeat_off));
		break;
	    case ONE_TRACK:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_repeat_one));
		break;
	    case ALL_TRACKS:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_repeat_all));
		break;
	    default:
		image.setImageDrawable(getResources().getDrawable(
			R.drawable.ic_indicator_repeat_off));
	    }
	}
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 5 scrolled 20 px up is
     * stored as 5 and -20, which setSelectionFromTop restores exactly.
     */
    private void saveListPosition() {
	int lastVisibleIndex = getListView().getFirstVisiblePosition();
	View v = getListView().getChildAt(0);
	// An empty list has no child, so the offset becomes 0.
	int lastVisibleTop = (v == null) ? 0 : v.getTop();
	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putInt("listIndex", lastVisibleIndex);
		editor.putInt("listTop", lastVisibleTop);
		if (playlist != null) {
		    editor.putString("playerState", playlist.getState().name());
		    editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	    }
	}
    }

    /**
     * One Toast is reused and its text replaced on each call, so quick toggles update the message
     * instead of creating new toasts.
     */
    private void showToast(String text) {
	if ((text != null) && (text.length() > 0)) {
	    if (statusToast == null) {
		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    }
	    if (statusToast != null) {
		statusToast.setText(text);
		statusToast.show();
	    }
	}
    }

    /**
     * statusText is kept even when the view is missing; it is saved with the instance state, and
     * the receivers compare it with the "no track" string.
     */
    final void setTrackTitle(String title) {
	statusText = title;
	if (trackTitleView == null) {
	    trackTitleView = (TextView) findViewById(R.id.track_title);
	}
	if (trackTitleView != null) {
	    trackTitleView.setText(title);
	}
    }

    /**
     * Builds a list with the path and modes but no tracks, publishes it as the manager's current
     * playlist, and sends EXPAND with the resource array ids and a request to save afterwards. The
     * manager answers with PLAYLIST_EXPANDED or ERROR.
     */
    void expandPlaylist() {
	Intent msg = new Intent(
		"com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.action.EXPAND",
		null, getApplicationContext(),
		Audio83103_PlaylistManager.class);
	PlaylistExpander expander = new PlaylistExpander(
			this)
			.setPath(
				"Audio83103/playlist_513004_530702_83103")
			.setSource(
				PlaylistSource.AUTOMATIC)
			.setPlayOrder(
				currentShuffleMode())
			.setRepeatMode(
				currentRepeatMode())
			.setOwner(this.getClass().getName());
	// This local hides the playlist field, so the activity's own list stays unchanged until the
	// EXPANDED broadcast replaces it.
	Playlist playlist = expander.build();
	if (playlist != null) {
	    Audio83103_PlaylistManager.setCurrentPlaylist(playlist);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
		    R.array.Audio83103_track_files);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
		    R.array.Audio83103_track_titles);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		    R.array.Audio83103_track_descriptions);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		    R.array.Audio83103_track_types);
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
		    "Audio83103_playlist.json");
	    msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		    true);
	    startService(msg);
	    showProgressAction();
	} else {
	    Toast.makeText(this,
		    R.string.unable_to_expand_playlist,
		    Toast.LENGTH_LONG).show();
	    updateListView(getListView());
	}
    }

    /**
     * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
     * shows the spinner later.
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

    /**
     * The intent carries only the file name; the list itself is handed over through the manager's
     * static current playlist, which must be set before the service starts.
     */
    void savePlaylist() {
	Intent msg = new Intent(
		"com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.action.SAVE",
		null, this, Audio83103_PlaylistManager.class);
	msg.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
		"Audio83103_playlist.json");
	Audio83103_PlaylistManager.setCurrentPlaylist(playlist);
	startService(msg);
    }

    final void hideProgressAction() {
	if (refreshMenuItem != null) {
	    refreshMenuItem.setActionView(null);
	}
	progressActionPending = false;
    }

    /**
     * Restarts the cache-state task, which syncs each track's cache marks with the services and
     * redraws the list when any changed.
     */
    final void refreshViews() {
	// Cancelling the previous task first means only the newest cache-state task runs; its audio
	// field must be set before execute.
	if (loadTask != null) {
	    loadTask.cancel(true);
	}
	loadTask = new Audio83103CacheStateRefreshTask();
	loadTask.audio = this;
	loadTask.execute();
    }

    /**
     * This is the common gate for receivers, controls and the seek bar: the service is bound and
     * plays the same list as this activity.
     */
    final boolean isPlayingPlaylist() {
	return (audioService != null) && (playlist != null)
		&& playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The view is looked up lazily and cached, so calls made before the controls exist do nothing.
     */
    void setCurrentTime(String currentTimeString) {
	if (currentTimeView == null) {
	    currentTimeView = (TextView) findViewById(R.id.time_current);
	}
	TextView view = currentTimeView;
	if (view != null) {
	    view.setText(currentTimeString);
	}
    }

    private void setTotalTime(String totalTimeString) {
	if (totalTimeView == null) {
	    totalTimeView = (TextView) findViewById(R.id.time_total);
	}
	TextView view = totalTimeView;
	if (view != null) {
	    view.setText(totalTimeString);
	}
    }

}
