/*
 * Copies the service's playback position into the Audio83053 seek bar and elapsed-time label, and
 * re-posts itself each second while playing. Without a seek bar it only refreshes the play/pause
 * buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83053ProgressUpdateRunnable
    implements Runnable
{

    Audio83053ProgressUpdateRunnable(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int current = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted -1.
                if(current != -1)
                {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTime(TimeFormatter.format(current));
                } else
                {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTime("0:00");
                }
                // The next tick posts activity.progressUpdater after 1000 ms. Once the service
                // stops playing, no tick is posted and updates end.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }

    final Audio83053 activity;
}
