package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the playback position into the seek bar and time label, then reposts itself every second
 * while playing.
 */
final class Audio83078ProgressUpdateTask
    implements Runnable
{

    Audio83078ProgressUpdateTask(Audio83078 audio83078)
    {
        audio = audio83078;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // -1 means no position: the label falls back to "0:00", but the bar still receives
                // -1.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Reposting stops once playback is not running; something else must post it again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            } else
            {
                audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
            }
    }

    final Audio83078 audio;
}
