/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the time label in
 * step with the drag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio83108 audio;

  SeekBarListener(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // setProgress calls from the progress task arrive with fromUser false, so they are ignored
    // here.
    if ((fromUser) && (this.audio.audioService != null))
    {
      // A seek reaches the service only when it is playing this playlist, but the label follows
      // the drag either way.
      if (this.audio.isPlayingThisPlaylist())
        this.audio.audioService.seekTo(progress);
      this.audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
