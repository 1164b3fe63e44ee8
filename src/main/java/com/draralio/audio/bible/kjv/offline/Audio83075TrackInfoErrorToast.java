/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83075TrackInfoErrorToast implements Runnable {
    final Audio83075 player;

    Audio83075TrackInfoErrorToast(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
