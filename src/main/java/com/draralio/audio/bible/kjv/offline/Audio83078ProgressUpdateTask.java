/*
 * Copies the service's position into the seek bar and current-time text, showing 0:00 for -1.
 * While the service plays, it reposts audio.seekUpdateRunnable one second later, so updates stop
 * once playback does. Without a seek bar it only updates play/pause.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83078ProgressUpdateTask
    implements Runnable
{

    Audio83078ProgressUpdateTask(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            } else
            {
                audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
            }
    }

    final Audio83078 audio;
}
