/*
 * Cancel listener for an Audio83108 dialog; cancelling the dialog only clears the activity's
 * showingTrackInfo flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83108DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio83108 audio;

  Audio83108DialogCancelListener(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
