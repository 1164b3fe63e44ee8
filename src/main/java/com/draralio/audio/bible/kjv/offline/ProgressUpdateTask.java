package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the service position to the seek bar and time label, and reposts itself each second while
 * playing.
 */
final class ProgressUpdateTask
  implements Runnable
{
  final Audio83108 audio;

  ProgressUpdateTask(Audio83108 paramAudio83108)
  {
    this.audio = paramAudio83108;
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
          Audio83108.setCurrentTime(this.audio, Audio83108.formatTime(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          Audio83108.setCurrentTime(this.audio, "0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
      }
      else
      {
        // With no seek bar nothing is updated and no follow-up run is posted.
        Audio83108.resetPlaybackState();
      }
    }
  }
}
