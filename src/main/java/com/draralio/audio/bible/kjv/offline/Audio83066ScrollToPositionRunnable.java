/*
 * Scrolls the given view to the owner's trackInfoScrollY, read when run rather than when built, so
 * a value set after posting is the one used; the horizontal offset is always 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83066ScrollToPositionRunnable implements Runnable {
    final Audio83066 owner;
    final ScrollView view;

    Audio83066ScrollToPositionRunnable(Audio83066 owner, ScrollView view) {
        this.owner = owner;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
