package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the service position to the seek bar and time label for Audio83109, and reposts itself
 * every second while playing.
 */
final class SecondaryProgressUpdateTask
  implements Runnable
{
  final Audio83109 audio;

  SecondaryProgressUpdateTask(Audio83109 paramAudio83109)
  {
    this.audio = paramAudio83109;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int i = this.audio.audioService.getPosition();
        // A position of -1 shows the time as "0:00".
        if (i != -1)
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime("0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
      }
    }
  }
}
