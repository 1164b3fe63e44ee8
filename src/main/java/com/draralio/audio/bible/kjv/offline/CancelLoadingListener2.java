package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
    CancelLoadingListener2(Audio83082 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when there is no load task. cancel(true) may interrupt the running
        // background thread, and loadTask stays assigned.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            Audio83082.refreshInfoView(this.activity);
            Audio83082.resetInfoFields(this.activity);
            this.activity.removeDialog(3);
        }
    }

    final Audio83082 activity;
}
