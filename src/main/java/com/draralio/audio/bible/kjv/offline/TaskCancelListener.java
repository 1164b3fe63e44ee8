package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Anonymous: Info task cancellation listener
final class TaskCancelListener
        implements DialogInterface.OnCancelListener {

    final Audio83067 audio;


    TaskCancelListener(
            final Audio83067 activity) {

        audio = activity;

    }  // TaskCancelListener


    @Override
    public final void onCancel(
            final DialogInterface dialog) {

        // Does nothing when no info task exists. cancel(true) also interrupts the task's thread if
        // it is running.
        if (audio.infoTask != null) {

            audio.infoTask.cancel(true);                  // Force cancel action
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog
                    (3);  // Dismiss progress dialog

        }  // if

    }  // onCancel

}  // TaskCancelListener
