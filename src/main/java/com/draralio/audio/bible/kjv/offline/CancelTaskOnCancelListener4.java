package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener4 implements android.content.DialogInterface.OnCancelListener { CancelTaskOnCancelListener4(Audio83089 i) { activity = i; } final Audio83089 activity;
	@Override
	public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no info task was started; otherwise cancels it, allowing interruption,
        // before dialog 3 is removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio83089.access$5100(activity);
            Audio83089.access$4400(activity);
            activity.removeDialog(3);
        }
}
}
