package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Any button click clears showingTrackInfo; the button index is ignored.
 */
final class DialogOkListener
  implements DialogInterface.OnClickListener
{
  final Audio83108 audio;

  DialogOkListener(Audio83108 paramAudio83108)
  {
    this.audio = paramAudio83108;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
