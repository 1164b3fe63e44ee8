package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio83108 audio;

  SeekBarListener(Audio83108 paramAudio83108)
  {
    this.audio = paramAudio83108;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Only user drags act here. Calls to setProgress from the progress updater arrive with
    // fromUser false and are ignored.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      // The service seeks only when it is playing this playlist; the time label follows the thumb
      // either way.
      if (this.audio.isPlayingThisPlaylist())
        this.audio.audioService.seekTo(paramInt);
      this.audio.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
