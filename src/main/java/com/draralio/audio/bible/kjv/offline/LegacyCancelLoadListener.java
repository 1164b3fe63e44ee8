/*
 * On cancel of the loading dialog, stops the Audio83072 load task with interruption, refreshes the
 * track-info view, clears the loading state and removes dialog 3. If no task exists, it does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class LegacyCancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio83072 activity;

    LegacyCancelLoadListener(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio83072.refreshTrackInfoView(activity);
            Audio83072.clearTrackInfoLoading(activity);
            activity.removeDialog(3);
        }
    }
}
