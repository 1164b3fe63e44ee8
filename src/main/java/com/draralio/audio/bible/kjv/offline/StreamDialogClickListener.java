package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83059 activity;


    StreamDialogClickListener(Audio83059 activity) {
        this.activity = activity;
    }


    public void onClick(DialogInterface dialog, int which) {
        // Any button clears infoDialogShown; the button index is ignored, so all act alike.
        this.activity.infoDialogShown = false;
    }
}
