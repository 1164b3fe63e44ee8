/*
 * Copies the audio service's playback position into the owner's seek bar and current-time text. It
 * then reposts the owner's progressUpdater on the seek bar one second later, but only while the
 * service is playing. Nothing happens when the service or seek bar is missing.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83063ProgressUpdater
    implements Runnable
{

    Audio83063ProgressUpdater(Audio83063 activity)
    {
        owner = activity;
    }

    public final void run()
    {
        if (owner.audioService != null)
            if (owner.seekBar != null)
            {
                int position = owner.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the time text shows 0:00
                // instead of a formatted -1.
                if (position != -1)
                {
                    owner.seekBar.setProgress(position);
                    owner.setTimeCurrent(TimeFormatter.format(position));
                } else
                {
                    owner.seekBar.setProgress(position);
                    owner.setTimeCurrent("0:00");
                }
                // Rescheduling only while playing ends the one-second loop as soon as playback
                // pauses or stops.
                if (owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
            }
    }

    final Audio83063 owner;
}
