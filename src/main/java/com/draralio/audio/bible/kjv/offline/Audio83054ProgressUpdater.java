package com.draralio.audio.bible.kjv.offline;

/**
 * Moves the seek bar and the current time to the service's position, and posts itself again
 * after 1000 ms while the service plays.
 */
final class Audio83054ProgressUpdater implements Runnable
{
    final Audio83054 activity;

    Audio83054ProgressUpdater(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                activity.seekBar.setProgress(position);
                // A position of -1 shows "0:00".
                activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else
            {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
