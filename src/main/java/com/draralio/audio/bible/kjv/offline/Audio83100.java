/*
 * Runs a playlist screen over tracks listed in resource arrays, with play controls, a track-info
 * dialog and ringtone, share and download actions. onCreate either builds the playlist in place
 * or, when it is expandable, asks the manager to load a saved JSON copy; later broadcasts replace
 * the playlist field and push it into the service. onStart binds the playback and cache services
 * and registers three receivers, and onStop saves, unbinds and unregisters them again, so the
 * service fields may be null at any time. Shuffle and repeat choices live in shared preferences
 * and are reapplied to every new list.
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
 * Playlist screen with playback controls. It binds to AudioService for playback and talks to
 * Audio83100_PlaylistManager through intents, a static playlist handoff and broadcasts. Most
 * actions first check whether the service is playing this activity's playlist (isSamePlaylist)
 * before acting on the service.
 */
public class Audio83100 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Refresh action from the options menu; null until the menu is built and whenever the menu
     * drops refresh, in which case spinner requests wait in startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was asked for before the refresh item existed; onCreateOptionsMenu
     * shows it then. Saved and restored with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; true once the playlist is found expandable,
     * and saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Set while dialog 2 holds track info; onPrepareDialog fills the dialog only when it is true,
     * and it is saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and reapplied by a
     * runnable posted from onPrepareDialog once layout is done.
     */
    int trackInfoScrollY;
    /**
     * Track-info values shown by dialog 2. An empty or null value hides its heading, divider line
     * and text, except the title, which then shows the no-title string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata the dialog 3 lookup is fetching; it is parcelled into the saved state,
     * and a non-null value on restore counts as restoring track info in onCreate.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata task of one of three kinds, kept so onDestroy can cancel it; the lookup
     * code clears it when opening an asset fails.
     */
    Cancelable trackInfoTask;
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume, after which it is dropped.
     */
    private Parcelable listState;
    
    /**
     * Theme id, -1 until onCreate looks it up; also used to pick the app title for share text.
     */
    int themeStyle = -1;
    
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * Whether the track arrays describe an expandable playlist. It decides between loading through
     * the manager and building in place, and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * Receiver for playback broadcasts; created and registered in onStart and unregistered and
     * nulled in onStop, so non-null means registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Both connections are made once per activity instance and reused for every bind and unbind,
     * as unbindService needs the same object passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new Audio83100PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio83100CacheConnection(this);

    /**
     * Bound playback service, null before binding and after onDestroy; every use here checks it
     * first or sits behind isServicePlayingPlaylist, which also checks it.
     */
    AudioService audioService;
    /**
     * Bound cache service, used to test cached files and to start, cancel or delete downloads;
     * when it is null, downloads and deletes go out as intents to AudioCacheService instead.
     */
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;

    private boolean isRetainingConfig;
    /**
     * Current cache-state refresh task; refreshViews cancels it before starting another, and
     * onStop cancels and drops it.
     */
    private CacheStateRefreshTask loadTask;
    /**
     * Looked up again by updateSeekBar and nulled in onStop, so every reader checks it for null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Reassigned from preferences in each onStart.
     */
    private PlayerType playerType;
    /**
     * Single Toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast;
    /**
     * Each service has a pair of flags, bound and requested; onStop unbinds when either flag of a
     * pair is set, so a bind that has not connected yet is still undone, and onStart binds only
     * when both are clear.
     */
    boolean isServiceBound;
    private boolean bindRequested;
    boolean serviceReady;
    private boolean cacheBindRequested;
    /**
     * Menu feature switches, all set true in the constructor; a false value removes the share
     * action or makes the matching context entry do nothing.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionEnabled;

    /**
     * Playlist shown in the list; replaced when the manager broadcasts a loaded or expanded list,
     * and written back through savePlaylist.
     */
    Playlist playlist;
    PlaylistTask expandTask;
    /**
     * Request to reconcile list and service on the next refresh; refreshPlaylistList acts on it
     * and clears it once playlist and service are both present. onCreate resets it to false.
     */
    boolean pendingSyncWithService;
    boolean pendingRestore = false;
    /**
     * Last text given to setTrackTitle; saved with the instance state and compared against the
     * no-track string to decide whether a stopped title is blanked.
     */
    String statusText;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Main-thread handler that defers track-info fallbacks until after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Screen rotation recorded in onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    private static boolean firstLaunch = true;
    /**
     * Added to list positions to get playlist indices and subtracted to go back; with its default
     * 0 the two coincide.
     */
    private int listOffset;

    /**
     * Starts with the stream player type, every menu feature enabled and no binding requested.
     */
    public Audio83100() {
        super();
        this.playerType = PlayerType.STREAM;
        this.ringtoneMenuEnabled = true;
        this.notificationMenuEnabled = true;
        this.alarmMenuEnabled = true;
        this.shareMenuEnabled = true;
        this.shareActionEnabled = true;
        this.toast = null;
        this.isServiceBound = false;
        this.bindRequested = false;
    }

    /**
     * Builds the "listening to" text from the item's metadata. With title T, track title N, empty
     * album and artist R, the result is "T (N, R)". With only album A it is "T (A)". The URI is
     * appended after a space when the item shows it. With no title the URI alone is used. An empty
     * text, as for a null item or empty URI, gives "" so the caller falls back to the app title.
     */
    private String formatTrackTitle(AudioItem item) {
    	String text = "";
    	if (item != null) {
	    	String artistTitle = item.getTitle();
	    	if (artistTitle != null && artistTitle.length() > 0) {
	    		text = artistTitle;
	    		// The item's description plays the part of the track title in this text.
	    		String trackTitle = item.getDescription();
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		boolean trackHasTitle = (trackTitle != null && trackTitle.length() > 0);
	    		boolean trackHasAlbum = (album != null && album.length() > 0);
	    		boolean trackHasArtist = (artist != null && artist.length() > 0);
	    		// The parentheses appear only when at least one of description, album and artist
	    		// is non-empty, and list them in that order, comma-separated.
	    		if (trackHasTitle || trackHasAlbum || trackHasArtist) {
	    			text += " (";
		    		if (trackHasTitle) {
		    			text += trackTitle;
		    			if (trackHasAlbum) {
		    				text += ", " + album;
		    			}
		    			if (trackHasArtist) {
		    				text += ", " + artist;
		    			}
		    		} else {
		    			if (trackHasAlbum) {
		    				text += album;
		    				if (trackHasArtist) {
		    					text += ", " + artist;
		    				}
		    			} else {
		    				if (trackHasArtist) {
		    					text += artist;
		    				}
		    			}
		    		}
		    		text += ")";
	    		}
		    	// Only titled items reach this point; an untitled item already used its URI as the
		    	// whole text, so the URI never appears twice.
		    	if (item.shouldShowUri()) {
		        	if (text.length() > 0) {
		        		text += " ";
		        	}
		            text += item.getUri();
		        }
	    	} else {
	    		String trackTitle = item.getUri();
	    		if (trackTitle != null && trackTitle.length() > 0) {
	    			text = item.getUri();
	    		}
	    	}
    	}
    	// The text is formatted into the listening_to string; an empty text stays empty so callers
    	// can substitute their own fallback.
    	return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }
    
    /**
     * Sends the item at a playlist position to SetRingtoneService as ringtone, notification or
     * alarm sound, passing the item, the playlist folder and the type. Storage, playlist, index,
     * stream type and telephony are checked in turn, and the first failure shows a long toast
     * instead of starting the service.
     */
    private void setRingtone(int position, int type) {
        // check external storage status
        String status = Environment.getExternalStorageState();
        // Only the exact "mounted" state passes, so storage mounted read-only is refused too.
        if ("mounted".equals(status)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // check that the item is not a stream
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio83100_PlaylistManager to load the saved JSON playlist, passing the age bound as an
     * extra; the PlaylistManagerReceiver below handles the loaded and not-loaded answers. Callers
     * pass 86400000 ms, which is 24 hours, or 0 while track info is being restored.
     */
    private void loadPlaylist(long maxCacheAgeMillis) {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.action.LOAD", null,
                this, Audio83100_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83100_playlist.json");
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxCacheAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, restores the saved scroll and may start playback
     * for a pending sync. A null listView makes the whole call a no-op, pending sync included.
     */
    void refreshPlaylistList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter listAdapter = null;
            // The adapter is created once; afterwards it is only handed the new playlist, so the
            // ListView keeps the same adapter instance.
            if (getListAdapter() == null) {
            	listAdapter = new PlaylistAdapter(this, playlist, 
            			R.layout.audio_list_row_audio83100);
                setListAdapter(listAdapter);
            } else {
                listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // restore position in list
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Row index and pixel offset written by savePlaybackPosition; both default to 0,
                // which scrolls to the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSyncWithService && (playlist != null) && (audioService != null)) {
                    // is the service using the playlist shown in the list?
                    boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Playback restarts at track 0 when the service is waiting to start, or when
                    // it is idle and holds a list other than the one shown.
                    if (audioService.shouldAutoPlay() || (audioService.isIdle() && !playlistLoaded)) {
                        playTrack(0);
                    }
                // Cleared whether or not a track was started, so each request is checked once.
                pendingSyncWithService = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the shuffle-on drawable; SEQUENTIAL and any other order show it off.
     * Nothing happens when the layout has no indicator.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (mode) {
                case SEQUENTIAL :
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE :
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to the screen's and the service's playlists, stores it as
     * PLAYLIST_MODE, redraws the indicator and toasts when a message is given. Only turning
     * shuffle on reorders anything; turning it off just sets the order.
     */
    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The screen's list is reshuffled on every switch to shuffle, even when it was
                // already shuffled.
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlayOrder(mode);
            // when turning on shuffle, shuffle the service's playlist too unless
            // it already has the same order as the ui playlist
            switch (mode) {
	            case SHUFFLE:
	            	if (playlist != null) {
	            		// Compared against the screen list just shuffled above, so the service
	            		// list is skipped whenever it already reports the same order, as a shared
	            		// Playlist would.
	            		if (!svcPlaylist.hasSameOrder(playlist)) {
	            			svcPlaylist.shuffle();
	            		}
	            	} else {
	            		svcPlaylist.shuffle();
	            	}
	            	break;
	            default:
	            	break;
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored by enum name; getPlaylistMode reads it back with valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each get their drawable; any other value shows repeat off.
     * Nothing happens when the layout has no indicator.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF :
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS :
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Sets the mode on the service and on the screen's playlist separately, since they can be
     * different objects, then stores REPEAT_MODE, redraws the indicator and toasts when a message
     * is given.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Creates the Toast lazily with empty text and reuses it afterwards; null or empty messages
     * are ignored.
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
     * Shows pause and hides play only when the service is playing and holds this screen's
     * playlist; otherwise play is shown. Buttons are looked up on first use and skipped when
     * absent.
     */
    void updatePlayPauseButtons(boolean serviceIsPlaying) {
        // A service playing some other playlist counts as not playing here, so this screen offers
        // play.
        boolean isPlayingPlaylist = (serviceIsPlaying && isServicePlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it; an unbound cache service always yields false.
     */
    boolean isTrackCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback at a playlist index: hands the screen's playlist to the service, resets it,
     * turns autoplay off and sends the play action with the index. Nothing is sent when the
     * adapter has no item there or no service is bound.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Set before the service checks, so the playlist records the chosen index even when
            // nothing is sent.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached view makes updateSeekBar fetch the now-playing text again on
                // its next pass.
                trackTitleView = null;
                if (!isServiceBound) {
                    bindRequested = true;
                    // The play intent doubles as the bind intent; when already bound, the seek bar
                    // is refreshed at once instead.
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();                    
                }
            }
        }
    }

    /**
     * Brings the service onto the new playlist, keeping the position of the
     * service's current track instead of the first item of the new list.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist svcPlaylist = audioService.getPlaylist();
            // A service with no playlist yet skips all matching and simply receives the new one.
            if (svcPlaylist != null) {
                // isIdentical compares against the screen's current playlist, not newPlaylist;
                // when it matches, the index search is skipped and only the state is copied.
                if (!svcPlaylist.isIdentical(playlist)) {
                    // A service playing an unrelated playlist is left untouched: no state copy and
                    // no setPlaylist.
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    // The service's stored index is trusted only if the new list holds the item
                    // the service reports as current at that index. Otherwise the item is looked up in the new
                    // list, first by identity and then by URI. For example, a reorder that moves
                    // the current item from index 3 to index 7 yields 7.
                    if ((currentIndex == -1) || !newPlaylist.isValidIndex(currentIndex) ||
                            !AudioItem.isSameItem(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentIndex = newPlaylist.indexOf(currentAudioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes over the service's playback state, so a paused or playing
                // status survives the swap.
                newPlaylist.setState(audioService.getState());
            }
            // update the service with the new playlist
            audioService.setPlaylist(newPlaylist);
            // reset follows every setPlaylist here, the same pairing playTrack and the play button
            // use.
            audioService.reset();
        }
    }
    
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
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

    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }    

    /**
     * statusText is updated even when the view is missing, so the text is still saved and compared
     * later.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist from the fixed path with the stored order and repeat mode, hands it to the
     * manager's static slot, then sends EXPAND with the four track resource arrays, the JSON name
     * and a save-after flag. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast hides it. When the builder returns null, a toast is shown and the list is redrawn
     * with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio83100_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander
                .setPath("Audio83100/playlist_513004_530702_83100")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The intent carries only resource ids and the file name, so the playlist itself must
            // be placed in the static slot before the service starts.
            Audio83100_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83100_track_files);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83100_track_titles);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83100_track_descriptions);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83100_track_types);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                    "Audio83100_playlist.json");
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressSpinner();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		refreshPlaylistList(getListView());
    	}
    }
    
    /**
     * Reads REPEAT_MODE from shared settings, with OFF when the key is absent. valueOf never
     * returns null, so the playlist and service fallbacks run only when the settings object is
     * null; a stored name that is not a RepeatMode constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; the playlist and
     * service fallbacks run only when the settings object is null, and an unknown stored name
     * throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playOrder = audioService.getPlayOrder();
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }            
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshPlaylistList reads back,
     * plus the playlist's state name and current index, in the activity's private preferences.
     */
    private void savePlaybackPosition() {
        // save position in list
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no child views yet the offset is 0, so the restore scrolls the row to the top.
        int listTop = ((view == null) ? 0 : view.getTop());
        SharedPreferences persist = getPreferences(MODE_PRIVATE);
        if (persist != null) {
            SharedPreferences.Editor editor = persist.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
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
        // cancel(true) asks an older refresh to stop before a new one starts, so overlapping
        // refreshes are not left running on purpose.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheStateRefreshTask();
        // The task reaches the activity through this field, so it is set before execute.
        loadTask.audio = this;
        loadTask.execute();
    }

    /**
     * True when both a service and a playlist exist and isSamePlaylist matches the service's list;
     * whether anything is playing is not checked.
     */
    final boolean isServicePlayingPlaylist() {
        boolean isPlayingPlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                isPlayingPlaylist = playlist.isSamePlaylist(svcPlaylist);
            }
        }
        return isPlayingPlaylist;
    }

    /**
     * Reports telephony unless the device says PHONE_TYPE_NONE; a missing TelephonyManager counts
     * as having telephony.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
            result = true;
        }
        return result;
    }
    
    /**
     * Builds the plain-text share message. A prepared service supplies its now-playing text,
     * skipped when empty or equal to the no-track string, plus the current item's URI when it
     * shows it. Otherwise the playlist's current item is formatted. Any empty result falls back to
     * listening to the app title.
     */
    private Intent createShareIntent() {
        String title = "";
        // An unprepared service is treated like no service, so the message comes from the screen's
        // playlist instead.
        if ((audioService != null) && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && 
            	(nowPlaying.length() > 0) &&
            	!nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            } 
            AudioItem songItem = audioService.getCurrentItem();
            if (songItem != null) {
                if (songItem.shouldShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += songItem.getUri();
                }
            }
        } else {
            // A current index of -1 means no current track, which leaves the title empty for the
            // fallback below.
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                AudioItem songItem = playlist.getCurrentItem();
                title = formatTrackTitle(songItem);
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,title);
        return intent;
    }
    
    /**
     * Shows the indeterminate progress view on the refresh item, or, when the menu is not built
     * yet, sets startProgressWhenReady so onCreateOptionsMenu shows it later.
     */
    private void showProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a later menu build does not restart a finished spinner.
     */
    final void hideProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar each call. Only when the service holds this screen's playlist is the
     * bar enabled and, once the service is prepared, given duration, position, times and title,
     * with seekUpdater scheduled each second while playing; otherwise the bar is disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && 
                isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
            	if (audioService.isPrepared()) {
            		// The duration becomes the bar's maximum, so getPosition values and drags
            		// share one scale.
            		seekBar.setMax(audioService.getDuration());
            		// The title is taken from the service only when the cached view is null, which
            		// playTrack and onStop arrange by clearing it.
            		if (trackTitleView == null) {
            		    setTrackTitle(audioService.getNowPlayingText());
            		}
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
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
                        // post delayed message to update seek bar
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
            	} else {
            		seekBar.setProgress(0);
            	}
                // A new listener replaces the previous one on every call that reaches this point.
                seekBar.setOnSeekBarChangeListener(new Audio83100SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
 
    /**
     * Places the playlist in the manager's static slot, then sends SAVE with the JSON file name;
     * the PLAYLIST_SAVED answer needs no handling in the receiver.
     */
    final void savePlaylist() {
        // call PlaylistManager to save playlist
        Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.action.SAVE", null,
                this, Audio83100_PlaylistManager.class);
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
                "Audio83100_playlist.json");
        Audio83100_PlaylistManager.setPlaylist(playlist);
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
     * Routes control clicks. Play hands the screen's playlist to the service and starts at its
     * current index; pause and stop go straight to the service. Prev and next go to the service
     * only when it plays this playlist; otherwise they move the screen's current index and redraw
     * the list. Shuffle toggles and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play :
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.reset();
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, 
                                                       Audio83100.this, 
                                                       audioService.getClass());
                        // A null playlist starts from track 0.
                        int trackIndex = 0;
                        if (playlist != null) {
                            trackIndex = playlist.getCurrentIndex();
                        }
                        playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                    }
                    break;
                case R.id.pause :
                    if (audioService != null) {
                        // send pause action to service
                        startService(new Intent(audioService.getPauseAction(), null, 
                                                Audio83100.this, audioService.getClass()));
                    }
                    break;
                case R.id.stop :
                    if (audioService != null) {
                        // send stop action to service
                        startService(new Intent(audioService.getStopAction(), null, Audio83100.this,
                                audioService.getClass()));
                    }
                    break;
                case R.id.prev :
                    if (isServicePlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, Audio83100.this,
                                audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            // Without the service on this playlist, prev and next only move the
                            // selection shown in the list.
                            playlist.previous();
                        	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                	if (listAdapter != null) {
		                		listAdapter.notifyDataSetChanged();
		                	}
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next :
                    if (isServicePlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, Audio83100.this,
                                audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.advance(AdvanceReason.MANUAL);
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                	if (listAdapter != null) {
		                		listAdapter.notifyDataSetChanged();
		                	}
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box :
                    // shuffle, toggle shuffle on/off
                	if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                	} else {
                		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                	}
                    break;
                case R.id.indicator_repeat_box :
                    // update repeat mode, cycle between off, one, all
                    RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF :
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK :
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS :
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The menu item's id is the list row and its group picks the action; row plus listOffset is
     * the playlist index. Every known group returns true even when its feature is off or its
     * checks fail, so the event is always consumed there; id -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:	// ringtone
                    if (ringtoneMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    consumed = true;
                    break;
                case 2: // notification
                    if (notificationMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    consumed = true;
                    break;
                case 3: // alarm
                    if (alarmMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    consumed = true;
                    break;
                case 4:	// share
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                            	String text = formatTrackTitle(item2);
                                String title = "";
                                // An item with neither title nor URI gives empty text, so the
                                // share falls back to the app title.
                                if (text.length() == 0) {
                                    title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
                                } else {
                                    title = text;
                                }
	                            intent = new Intent(Intent.ACTION_SEND);
	                            intent.setType("text/plain");
	                            intent.putExtra(Intent.EXTRA_TEXT, title);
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
                    consumed = true;
                    break;
                case 6:	// track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // show track info dialog (metadata)
                            item2.getType().isLiveStream();
                            // onPrepareDialog for dialog 3 reads this field to start the lookup.
                            pendingTrackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    consumed = true;
                    break;
                // Groups 11 and 12 differ only in autoplay; live streams and non-downloadable
                // items are skipped without a message.
                case 11:	// download
                    if (playlist != null) {
                        AudioItem downloadTrack = playlist.getItem(position);
                        if (downloadTrack != null) {
                            if (downloadTrack.isDownloadable()) {
                                if (!downloadTrack.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(downloadTrack.getUri(), 
                                                                   false, // don't prefetch
                                                                   true); // autoplay
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                                downloadTrack.getUri());
                                        downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    consumed = true;
                    break;
                case 12:	// download
                    if (playlist != null) {
                        AudioItem downloadTrack = playlist.getItem(position);
                        if (downloadTrack != null) {
                            if (downloadTrack.isDownloadable()) {
                                if (!downloadTrack.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(downloadTrack.getUri(), 
                                        					false, 	// don't prefetch
                                							false); // don't autoplay
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.draralio.audio.bible.kjv.offline.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                                downloadTrack.getUri());
                                        downloadIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false);
                                        Audio83100.this.startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    consumed = true;
                    break;
                case 13:	// delete download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem deleteTrack = playlist.getItem(position);
                        if (deleteTrack != null) {
                            audioCacheService.deleteItem(deleteTrack.getUri());
                        }
                    }
                    consumed = true;
                    break;
                // Groups 14 and 15 both play the row.
                case 14:	// play
                    playTrack(position);
                    consumed = true;
                    break;
                case 15:	// play
                    playTrack(position);
                    consumed = true;
                    break;
                case 16:	// pause
                    if ((audioService != null) && (playlist != null)) {
                        Playlist svcPlaylist = audioService.getPlaylist();
                        boolean isUiAndSvcPlaylistTheSame = playlist.isSamePlaylist(svcPlaylist);
                        // send pause action to service only if this item is
                        // currently playing
                        boolean isCurrentPlaylistTrack = playlist.isCurrentIndex(position);
                        // Pausing from a row acts only on the current track of the playlist the
                        // service holds; other rows do nothing.
                        if (isUiAndSvcPlaylistTheSame && isCurrentPlaylistTrack) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    consumed = true;
                    break;
                case 17:	// stop
                    if ((audioService != null) && (playlist != null)) {
                        Playlist svcPlaylist = audioService.getPlaylist();
                        boolean isUiAndSvcPlaylistTheSame = playlist.isSamePlaylist(svcPlaylist);
                        // send stop action to service only if this item is
                        // currently playing
                        boolean isCurrentPlaylistTrack = playlist.isCurrentIndex(position);
                        if (isUiAndSvcPlaylistTheSame && isCurrentPlaylistTrack) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    consumed = true;
                    break;
                case 18:	// remove selection
                    if ((audioService != null) && (playlist != null)) {
                        boolean updateDisplay = false;
                        Playlist svcPlaylist = audioService.getPlaylist();
                        boolean isUiAndSvcPlaylistTheSame = playlist.isSamePlaylist(svcPlaylist);
                        boolean isCurrentPlaylistTrack = playlist.isCurrentIndex(position);
                        // For the playing row the service seeks to 0 and the cached progress is
                        // zeroed; for any other row only the cached progress is zeroed, and only
                        // when the cache service is bound.
                        if (isUiAndSvcPlaylistTheSame && isCurrentPlaylistTrack) {
                            // stop the current track in the service
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            updateDisplay = true;
                        } else {
                            // cancel download, if in progress
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                updateDisplay = true;
                            }
                        }
                        if (updateDisplay) {
                        	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                	if (listAdapter != null) {
		                		listAdapter.notifyDataSetChanged();
		                	}
                        }
                    }
                    consumed = true;
                    break;
                case 19:	// delete from cache
                    // Deletion uses the bound cache service when present, and otherwise sends a
                    // DELETE intent that starts it.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.draralio.audio.bible.kjv.offline.AudioCache.action.DELETE", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI",
                                        track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    consumed = true;
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Inflates the controls stub, wires buttons and indicators to onClick, sets up theme and
     * action bar, and restores track-info and refresh state from the bundle. The playlist then
     * takes one of three paths: an expandable list is requested from the manager, a fixed one is
     * built in place and shown at once, and while the manager is still loading only the refresh
     * flags and spinner are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the ids from music_controls on the inflated views, which later lookups
            // such as R.id.play rely on.
            controlsStub.setInflatedId(View.NO_ID);
            View inflatedView = controlsStub.inflate();
            if (inflatedView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView controlsText = (TextView)inflatedView.findViewById(R.id.track_title);
                if (controlsText != null) {
                    try {
	                    // A malformed colour string only leaves the default text colour.
	                    controlsText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // color string is improperly formatted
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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeStyle == -1) {
     	   themeStyle = ActivityHelper.getThemeId(this);
        }
        // ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        // soften the background with a semi-transparent frosting
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
           // Alpha 0x7F is about half opacity over dark grey.
           frostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean restoringTrackInfo = false;
        // restore the contents of the view
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restoring counts when the dialog was open or when a lookup was pending.
            restoringTrackInfo = showingTrackInfo;
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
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
            // refresh action
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSyncWithService = false;
        // While the manager is mid-load its coming broadcast supplies the playlist, so no new
        // request is made.
        if (!Audio83100_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, 
                R.array.Audio83100_track_types,
                R.array.Audio83100_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A fresh start accepts a saved playlist up to one day old (86400000 ms); when
                // track info is open or being restored, 0 is passed instead.
                long maxCacheAgeMillis = (!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
                loadPlaylist(maxCacheAgeMillis);
            } else {
                playlist = new PlaylistExpander(this)
            		.setPath("Audio83100/playlist_513004_530702_83100")
            		.setTracks(this,
            				R.array.Audio83100_track_files,
            				R.array.Audio83100_track_titles,
            				R.array.Audio83100_track_descriptions,
            				R.array.Audio83100_track_types)
            	    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
            		.build();
                refreshPlaylistList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, 
                        R.array.Audio83100_track_types,
                        R.array.Audio83100_track_files);
                // Saved state already carries these flags, so they are recomputed only on a cold
                // start.
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio83100_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }
        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.applyTo(this);
        // remember the current screen rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry carries the row as its id and the action as its group, which
     * onContextItemSelected decodes. Nothing is added for an invalid index, track info only when
     * the item exists, and ringtone only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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

    /**
     * Dialog 0 is about, 2 is the track-info view kept in trackInfoView, and 3 is an indeterminate
     * progress dialog whose cancel listener belongs to the lookup; other ids go to the superclass.
     * Contents are filled in onPrepareDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Context context = this;
        switch (id) {
            case 0:	// about
                dialog = AboutDialogFactory.createAboutDialog(this); 
                break;
            case 2:	// track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, 
                                           new Audio83100DismissClickListener(this))
                        .setOnCancelListener(new Audio83100DismissCancelListener(this))
                        .create();
                break;
            case 3: {	// track info fetch progress indicator
            	ProgressDialog progressDialog = new ProgressDialog(context);
                dialog = progressDialog;
            	progressDialog.setMessage(getString(R.string.getting_track_info));
            	progressDialog.setIndeterminate(true);
            	progressDialog.setOnCancelListener(new Audio83100LoadCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once here, built from what is playing when the menu is
     * created. The refresh item stays only when needRefreshAction is set, and a spinner deferred
     * by showProgressSpinner starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // share
        if (shareActionEnabled) {
	        MenuItem actionShare = menu.findItem(R.id.share);
	        if (actionShare != null) {   
		        ShareActionProvider shareActionProvider = (ShareActionProvider) actionShare.getActionProvider();
		        if (shareActionProvider != null) {
		            shareActionProvider.setShareHistoryFileName("share_history.xml");
		            shareActionProvider.setShareIntent(createShareIntent());
		        }
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        // add the default menu items
        inflater.inflate(R.menu.default_options_menu, menu);
        // set refresh item
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task, stops the blink timer and drops the service and background image
     * references.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row at once; rows map to playlist indices through listOffset, and negative
     * results are ignored.
     */
    @Override
    protected void onListItemClick(final ListView l, View v, int position, long id) {
        int playlistPosition = position + listOffset;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Refresh saves the list position before expanding so the rebuilt list reopens where the user
     * was. Shuffle entries leave handled false and so also reach ActivityHelper and the
     * superclass; repeat entries count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh :
                // refresh the playlist
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop :
                // send stop action to service
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, 
                                            Audio83100.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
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
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);            
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService svc = audioService;
                    if (isServicePlayingPlaylist()) {
                        currentIndex = svc.getPlaylist().getCurrentIndex();
                    }
                }
                // A service playing this playlist selects its current track's row; without one,
                // the "no current track" toast.
                if (currentIndex != -1) {
                    // The row is the playlist index minus listOffset.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
            	break;
        }
        if (!handled) {
        	if (ActivityHelper.handleOptionsItem(this, item) ||
        		super.onOptionsItemSelected(item)) {
        		handled = true;
        	}
        }
        return handled;
    }

    /**
     * The list position is saved on every pause, because onStop or a configuration change may
     * follow.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        isRetainingConfig = false;
    }

    /**
     * For dialog 2, fills the view from the trackInfo fields only while showingTrackInfo is set;
     * each optional field shows heading, divider and text together or hides all three. For dialog
     * 3, starts the lookup: a remote task for live streams, an asset task for bundled files and an
     * extraction task for other URIs. With no pending item, a runnable is posted instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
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
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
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
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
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
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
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
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // post a runnable so that measurement is completed before trying to scroll
                                scrollView.post(new Audio83100ScrollRunnable(this, scrollView));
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
            }
        } else if (id == 3) {
            if (pendingTrackInfoItem != null) {
            	AudioItem pendingAudioItem = pendingTrackInfoItem;
                if (pendingAudioItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = pendingAudioItem;
            		Audio83100StreamInfoCallback callback = new Audio83100StreamInfoCallback(this, pendingAudioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{pendingAudioItem.getUri()});
                } else {
                    pendingTrackInfoItem = pendingAudioItem;
            		Audio83100TrackInfoCallback callback = new Audio83100TrackInfoCallback(this, pendingAudioItem);
		            AssetInfoTask assetTask = null;
		            if (pendingAudioItem.isAsset()) {
		                assetTask = new AssetInfoTask(callback);
		                trackInfoTask = assetTask;
		                AssetFileDescriptor afd;
		                try {
		                	String filename = pendingAudioItem.getUri();
		                	// Asset paths are prefixed with the playlist folder when it is
		                	// non-empty. For example, folder "a" and URI "b.mp3" become "a/b.mp3".
		                	// Without a playlist the URI is used as is.
		                	String folder = (playlist != null) ? playlist.getFolder() : null;
		                	// Asset paths get the playlist folder as prefix when it is non-empty;
		                	// folder "a" and URI "b.mp3" give "a/b.mp3".
		                	if (folder != null && !"".equals(folder)) {
		                		filename = folder + "/" + filename;
		                	}
	                        // An IOException from openFd, such as a missing asset, clears the task
	                        // and posts Audio83100TrackInfoRunnable with the item, so the dialog
	                        // is shown from item data after this pass returns.
	                        afd = getAssets().openFd(filename);
   		                    assetTask.execute(new AssetFileDescriptor[]{afd});
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        trackInfoTask = null;
	                        pendingTrackInfoItem = null;
	        	            if (uiHandler != null) {
	        	        	    uiHandler.post(new Audio83100TrackInfoRunnable(this, pendingAudioItem));
	        	            }
	                    }
	            	} else {
                        // Items that are neither streams nor assets have their URI read by
                        // MetadataExtractTask.
                        MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
	                    trackInfoTask = metadataTask;
	                    metadataTask.execute(new String[]{pendingAudioItem.getUri()});
	            	}
                }
            } else {
                if (uiHandler != null) {
                    // Posted rather than run at once, so it runs after onPrepareDialog returns.
                    uiHandler.post(new Audio83100TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * On each menu display, checks the submenu entries for the stored order and repeat mode; any
     * order other than SEQUENTIAL checks shuffle on, and an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // set shuffle indicator, if present
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
        	SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
        	if (shuffleModeMenu != null) {
        		PlayOrder playOrder = getPlaylistMode();
                int resId;
        		if (playOrder == PlayOrder.SEQUENTIAL) {
        			resId = R.id.shuffle_mode_off;
        		} else {
        			resId = R.id.shuffle_mode_on;
        		}
        		MenuItem modeMenuItem = shuffleModeMenu.findItem(resId);
	        	if (modeMenuItem != null) {
	        		modeMenuItem.setChecked(true);
	        	}
        	}
        }        
        // set repeat indicator, if present
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
        	SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
        	if (repeatModeMenu != null) {
            	RepeatMode repeatMode = getRepeatMode();
                int resId;
                switch (repeatMode) {
                case OFF :
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK :
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS :
                    resId = R.id.repeat_mode_all;
                    break;
                default :
                    resId = R.id.repeat_mode_off;
                    break;
            	}
        		MenuItem modeMenuItem = repeatModeMenu.findItem(resId);
	        	if (modeMenuItem != null) {
	        		modeMenuItem.setChecked(true);
	        	}
        	}
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's stored status: EXPANDED triggers a new
     * expansion and SAVED a load accepting a file up to one day old; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
	    	PlaylistStatus status = Audio83100_PlaylistManager.readStatus(this);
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
        // The state is held until onResume applies it to the list.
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
        // onPause sets this back to false.
        isRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * This can run before or after onStop() and after onPause().
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is also kept in the field, so a later onResume in this instance applies it
        // again.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The offset is read only while the dialog shows; otherwise no offset is
                    // written and onCreate falls back to 0.
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START intent and the cache service, each once per start
     * cycle thanks to the request flags, and registers the three receivers when not yet
     * registered. The seek bar refresh at the end leaves the bar disabled until the service is
     * bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        // update action bar colors
        ActivityHelper.updateActionBar(getSupportActionBar(), 
            themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!isServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, 
                                       Audio83100.this, AudioService.class);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceReady && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter activityFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED");
            activityFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED");
            activityFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED");
            activityFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED");
            activityFilter.addAction("com.draralio.audio.bible.kjv.offline.broadcast.ERROR");
            activityFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, activityFilter);
	        }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, ringtoneFilter);
	        }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, playlistManagerFilter);
	        }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache
     * refresh, unbinds both services, unregisters the receivers and drops cached views so the next
     * start looks them up again. Resetting the flags lets onStart bind again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audio83100_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (isServiceBound || bindRequested) {
            unbindService(audioServiceConnection);
            isServiceBound = false;
            bindRequested = false;
        }
        if (serviceReady || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            serviceReady = false;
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
        hideProgressSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // no cache broadcasts are handled here
        }
    }

    /**
     * Updates the controls from playback broadcasts, ignoring all of them unless the service holds
     * this screen's playlist. STATE_CHANGED drives buttons, seek bar, blinking time and title;
     * POSITION_CHANGED moves the bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows its
     * message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Extract our message from intent
            String action = intent.getAction();
            if (isServicePlayingPlaylist()) {				// conditional must always be checked
                // handle state changed
                if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                    int reporterType = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                    // A state name that is not a PlaybackState constant throws here.
                    PlaybackState playState = PlaybackState.valueOf(state);
                    switch (playState) {
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if ((progressTicker != null) && 
                                (currentTimeView != null)) {
                                progressTicker.stop();      // no need to have a blinker if we're buffering
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            // Only Paused starts the blinking timer; Preparing, Playing and
                            // Stopped stop it and make the time text visible.
                            if (progressTicker != null) {
                                progressTicker.start();
                            }
                            break;
                        case Playing:
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if ((progressTicker != null) && 
                                (currentTimeView != null)) {
                                progressTicker.stop();    // no need to have a blinker if we're playing
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if ((progressTicker != null) && 
                                (currentTimeView != null)) {
                                progressTicker.stop();    // no need to have a blinker if we're stopped
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // don't hide the text if we never played the track
                            if ((statusText != null) && 
                                !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so they show the new state.
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                	if (listAdapter != null) {
                		listAdapter.notifyDataSetChanged();
                	}
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                    // handle position changed
                    if (seekBar != null) {
                        int currentPos = intent.getIntExtra(
                                "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    }
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // handle now playing text changed
                    String nowPlaying = intent.getStringExtra(
                            "com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                    // An empty title becomes the no-track string; a non-empty one is blanked while
                    // the service is stopped.
                    if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                        nowPlaying = getString(R.string.no_track);
                    } else {
                        // hide the text once stopped, unless the track was never played
                        if ((audioService != null) && 
                            (audioService.getState() == PlaybackState.Stopped)) {
                            if ((statusText != null) && 
                                !statusText.equals(getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                    setTrackTitle(nowPlaying);
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                    if (error != null) {
                        setTrackTitle(error);
                    }
                }
            }
        }
    }

	/**
	 * Reacts to the manager's broadcasts. LOADED and EXPANDED both take the static playlist,
	 * reapply stored repeat and order, sync it into the service and redraw list and indicators;
	 * LOADED also saves it back and refreshes the seek bar, EXPANDED hides the spinner. NOT_LOADED
	 * falls back to expanding from resources, and ERROR hides the spinner only for
	 * ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Extract our message from intent
            String playlistStatus = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(playlistStatus)) {
            	// if we started playing the service playlist, switch to the new playlist in the ui
            	boolean playingService = false;
                // Decided against the old playlist before it is replaced below; a service with no
                // playlist also counts.
                if ((audioService != null) && 
                		((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist))) {
                	playingService = true;
                }
                // if we've loaded a playlist over a saved playlist, maintain the 
                // user's repeat and playlist mode selections
                RepeatMode repeatMode = getRepeatMode();
                PlayOrder playOrder = getPlaylistMode();
                Playlist newPlaylist = Audio83100_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlayOrder(playOrder);
                    syncServicePlaylist(playlist);
                    // set the list adapter to display the new playlist
                    refreshPlaylistList(getListView());
                    // update the ui indicators
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
	                savePlaylist();
	                // A service on the old list, or with none, is moved onto the new list even
	                // when syncServicePlaylist left it alone.
	                if (playingService) {
		                audioService.setPlaylist(playlist);
		                audioService.reset();
	                }
	                // update the seek bar
                	updateSeekBar();
			        // A paused service on this playlist restarts the blinking time, as the Paused
			        // broadcast would.
			        if ((audioService != null) && 
			            isServicePlayingPlaylist() &&
			        	(audioService.getState() == PlaybackState.Paused)) {
			            if (progressTicker != null) {
			                progressTicker.start();
			            }
			        }
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(playlistStatus)) {
            	expandPlaylist();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(playlistStatus)) {
            	// if we started playing the service playlist, switch to the new playlist in the ui
            	boolean playingService = false;
                if ((audioService != null) && 
                		((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist))) {
                	playingService = true;
                }
                // if we've loaded a playlist over a saved playlist, maintain the 
                // user's repeat and playlist mode selections
                RepeatMode repeatMode = getRepeatMode();
                PlayOrder playOrder = getPlaylistMode();
                Playlist newPlaylist = Audio83100_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlayOrder(playOrder);
                    syncServicePlaylist(playlist);
                    // set the list adapter to display the new playlist
                    refreshPlaylistList(getListView());
                    // update the ui indicators
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
	                if (playingService) {
		                audioService.setPlaylist(playlist);
		                audioService.reset();
	                }
                }
                hideProgressSpinner();
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(playlistStatus)) {
                // nothing to do once the playlist is saved
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83100.PlaylistManager.broadcast.ERROR"
                    .equals(playlistStatus)) {
                String statusBuf = intent.getStringExtra(
                        "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
                if (statusBuf != null) {
                    // A status name that is not a PlaylistStatus constant throws here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusBuf);
                    switch (status) {
                    	case ERROR_EXPANDING:
                    		hideProgressSpinner();
                    		break;
                    	default:
                    		break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ringtoneStatus = intent.getAction();
            // can set the status message here
            if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.RINGTONE_SET".equals(ringtoneStatus)) {
            } else if ("com.draralio.audio.bible.kjv.offline.SetRingtoneService.ERROR".equals(ringtoneStatus)) {
            }
        }
    }

    // periodic seek bar refresh
    Runnable seekUpdater = new Audio83100ProgressUpdater(this);

    // Runnable for blinking cursor
    RepeatingTimer progressTicker = new RepeatingTimer(new Audio83100BlinkRunnable(this));
}
