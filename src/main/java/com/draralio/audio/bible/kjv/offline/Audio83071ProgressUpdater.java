/*
 * Moves the seek bar and the current-time text to the service's position. It reposts
 * updateSeekBarRunnable on the seek bar, so it runs about once a second while the service plays.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83071ProgressUpdater implements Runnable {
    final Audio83071     activity;

    Audio83071ProgressUpdater( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While the service or the seek bar is missing, nothing is updated and nothing is
        // reposted.
        if ( activity.audioService != null )
            if ( activity.seekBar != null ) {
                int position = activity.audioService.getPosition();
                // A position of -1 shows 0:00 as the time text.
                if ( position != -1 ) {
                    activity.seekBar.setProgress( position );
                    activity.setCurrentTimeText( TimeFormatter.format( position ) );
                } else {
                    activity.seekBar.setProgress( position );
                    activity.setCurrentTimeText( "0:00" );
                }
                // It reposts itself only while playing. Once paused or stopped, the loop ends
                // until something posts updateSeekBarRunnable again.
                if ( activity.audioService.isPlaying() )
                    activity.seekBar.postDelayed( activity.updateSeekBarRunnable, 1000L );
            }
    }
}
