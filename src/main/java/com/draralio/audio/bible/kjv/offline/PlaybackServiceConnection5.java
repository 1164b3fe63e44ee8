package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the service's playlist if it comes from the same source; otherwise hands this
 * screen's playlist to the service.
 */
final class PlaybackServiceConnection5
    implements ServiceConnection
{

    PlaybackServiceConnection5(Audio83079 audio83079)
    {
        audio = audio83079;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Throws unless the binder is a ServiceBinder holding an AudioService.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.refreshControls();
        Audio83079.access$3900();
        // access$6400 runs only when the service reports Paused.
        if(audio.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio83079.access$6400(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist. A
            // non-empty one from a different source is left alone, and no callback is set.
            if(playlist != null && playlist.size() != 0)
            {
                // For the same source, the service's instance replaces the local one, so both
                // share one object and the adapter is pointed at it.
                if(audio.playlist.isSameSource(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    AudioService service = audio.audioService;
                    Audio83079 audio83079 = audio;
                    service.setCallback(Audio83079.access$4600());
                    Audio83079.access$4600();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                AudioService service = audio.audioService;
                Audio83079 audio83079 = audio;
                service.setCallback(Audio83079.access$4600());
            }
            Audio83079.access$4600();
            // access$7200 and access$7300 run only when pendingPlaylistSync is set, after the
            // service holds a playlist.
            if(audio.pendingPlaylistSync)
            {
                Audio83079.access$7200(audio);
                Audio83079.access$7300(audio);
            }
        }
        Audio83079.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceConnected = false;
    }

    final Audio83079 audio;
}
