/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with x fixed at 0; the value is
 * read when the task runs, not when it is built.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToPositionTask
  implements Runnable
{
  final Audio83108 audio;
  final ScrollView scrollView;

  ScrollToPositionTask(Audio83108 activity, ScrollView scrollView)
  {
    this.audio = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
