/*
 * Progress refresher for Audio83079: it reads the playback position from the audio service, moves
 * the seek bar and the time label, and reposts audio.seekUpdateRunnable after 1000 ms while audio
 * is playing; with no seek bar it only updates the play and pause buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamProgressUpdateTask
    implements Runnable
{

    StreamProgressUpdateTask(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        // A null audio service makes the run do nothing; a null seek bar updates the play and pause buttons
        // instead.
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted time.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setProgressInfo(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setProgressInfo("0:00");
                }
                // Once playback stops, nothing is reposted, so the updates end until
                // seekUpdateRunnable is posted again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
            } else
            {
                audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
            }
        }
    }

    final Audio83079 audio;
}
