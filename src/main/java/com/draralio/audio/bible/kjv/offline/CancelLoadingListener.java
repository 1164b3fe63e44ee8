/*
 * When the dialog is cancelled and loadingTask is set, this cancels the task with cancel(true),
 * clears loadingTask and trackInfoItem, and removes dialog 3. With no task set, cancelling does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelLoadingListener
  implements DialogInterface.OnCancelListener
{
  final Audio83108 audio;

  CancelLoadingListener(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.loadingTask != null)
    {
      this.audio.loadingTask.cancel(true);
      this.audio.trackInfoItem = null;
      this.audio.loadingTask = null;
      this.audio.removeDialog(3);
    }
  }
}
