package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset player.scrollY; the horizontal offset is always 0.
 */
final class Audio83076ScrollRunnable implements Runnable {
    final Audio83076 player;
    final ScrollView scrollView;

    Audio83076ScrollRunnable(Audio83076 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.scrollY);
    }
}
