/*
 * On dialog cancel, calls cancel(true) on the pending track-info task, drops the pending item and
 * the task, and removes dialog 3. If no task is pending, it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83095LoadCancelListener implements android.content.DialogInterface.OnCancelListener { Audio83095LoadCancelListener(Audio83095 activity) { this.activity = activity; } final Audio83095 activity;
	@Override
	public final void onCancel(final DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
}
}
