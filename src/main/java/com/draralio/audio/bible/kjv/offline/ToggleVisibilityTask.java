package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Each run flips the current-time view between VISIBLE and INVISIBLE and inverts
 * finishing, so repeated posts make it blink.
 */
final class ToggleVisibilityTask
  implements Runnable
{
  final Audio83108 audio;

  ToggleVisibilityTask(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrent != null)
    {
      if (this.audio.finishing)
        this.audio.timeCurrent.setVisibility(View.VISIBLE);
      else
        this.audio.timeCurrent.setVisibility(View.INVISIBLE);
      this.audio.finishing = !this.audio.finishing;
    }
  }
}
