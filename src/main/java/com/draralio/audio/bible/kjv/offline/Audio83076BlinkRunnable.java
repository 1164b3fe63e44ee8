/*
 * Toggles the blink view once per run: when blinkVisible is true it shows the view, otherwise it
 * hides it, then flips the flag. It does not repost itself, so blinking goes on only while
 * something posts it again; with no view, nothing changes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83076BlinkRunnable implements Runnable {
    final Audio83076 player;

    Audio83076BlinkRunnable(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.blinkView != null) {
            if (player.blinkVisible) {
                player.blinkView.setVisibility(View.VISIBLE);
            } else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}
