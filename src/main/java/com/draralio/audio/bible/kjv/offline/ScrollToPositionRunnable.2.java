package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset player.scrollY; the horizontal offset is always 0.
 */
final class ScrollToPositionRunnable implements Runnable {
    final AudioPlayerActivity player;
    final ScrollView scrollView;

    ScrollToPositionRunnable(AudioPlayerActivity p, ScrollView sv) {
        this.player = p;
        this.scrollView = sv;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.scrollY);
    }
}
