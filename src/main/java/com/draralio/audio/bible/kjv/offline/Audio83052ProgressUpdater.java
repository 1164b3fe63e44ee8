/*
 * Each run copies the playback position into the seek bar and the current time text. While the
 * service reports playing, it reposts audio.positionUpdater after 1000 ms.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83052ProgressUpdater
    implements Runnable
{
    final Audio83052 audio;

    Audio83052ProgressUpdater(Audio83052 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        // With no service bound, the run is a no-op and the update loop stops.
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the bar is still set to -1.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Once playback stops, no repost happens, so some other caller must restart the
                // updates.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar, only the play/pause buttons are refreshed, and the loop is
                // not continued.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
