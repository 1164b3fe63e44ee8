/*
 * Moves the seek bar and current-time label to the service's playback position. While the service
 * reports playing, it posts the activity's progressUpdater again after 1000 ms, so updates stop
 * once playback stops. Nothing happens if either the service or the seek bar is null.
 */
package com.draralio.audio.bible.kjv.offline;

final class ProgressUpdateTask
  implements Runnable
{
  final Audio83108 audio;

  ProgressUpdateTask(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, but the label reads 0:00 instead of a
        // formatted -1.
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime("0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
      }
    }
  }
}
