/*
 * Clicking the dialog button clears showingTrackInfo, the flag the metadata callbacks set before
 * showing dialog 2, and dismisses nothing itself.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogOkListener
  implements DialogInterface.OnClickListener
{
  final Audio83108 audio;

  DialogOkListener(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
