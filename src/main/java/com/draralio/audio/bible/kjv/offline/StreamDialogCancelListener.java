/*
 * On dialog cancel, such as by the back key, clears Audio83059's infoDialogShown, which
 * MetadataUpdateCallback and TrackInfoRefresher set.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83059 activity;


    StreamDialogCancelListener(Audio83059 activity) {
        this.activity = activity;
    }


    public void onCancel(DialogInterface dialog) {
        this.activity.infoDialogShown = false;
    }
}
