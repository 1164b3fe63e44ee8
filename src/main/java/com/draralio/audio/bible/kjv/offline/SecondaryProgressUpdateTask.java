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
          Audio83109.setCurrentTime(this.audio, Audio83109.formatTime(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          Audio83109.setCurrentTime(this.audio, "0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
      }
      else
      {
        // With no seek bar nothing is updated and no follow-up run is posted.
        Audio83109.resetPlaybackState();
      }
    }
  }
}
