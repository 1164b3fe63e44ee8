package com.draralio.audio.bible.kjv.offline;

/**
 * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4) and inverts
 * finishing, so repeated posts make the label blink.
 */
final class SecondaryToggleVisibilityTask
  implements Runnable
{
  final Audio83109 audio;

  SecondaryToggleVisibilityTask(Audio83109 paramAudio83109)
  {
    this.audio = paramAudio83109;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrent != null)
    {
      if (this.audio.finishing)
        this.audio.timeCurrent.setVisibility(0);
      else
        this.audio.timeCurrent.setVisibility(4);
      this.audio.finishing = !this.audio.finishing;
    }
  }
}
