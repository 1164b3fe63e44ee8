package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Scrolls to the saved vertical offset with x fixed at 0. trackInfoScrollY is read when the task
 * runs, not when it is created.
 */
final class ScrollToPositionTask
  implements Runnable
{
  final Audio83108 audio;
  final ScrollView scrollView;

  ScrollToPositionTask(Audio83108 paramAudio83108, ScrollView paramScrollView)
  {
    this.audio = paramAudio83108;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
