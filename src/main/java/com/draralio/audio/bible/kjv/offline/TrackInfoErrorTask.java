/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Unlike the
 * success paths, it leaves loadingTask and trackInfoItem unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class TrackInfoErrorTask
  implements Runnable
{
  final Audio83108 audio;

  TrackInfoErrorTask(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
