package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83083BlinkIndicatorRunnable implements Runnable {
    Audio83083BlinkIndicatorRunnable(Audio83083 activity) {
        this.activity = activity;
    }

    public final void run() {
        // Each run flips the indicator once and does not repost itself. INVISIBLE keeps the
        // view's space, so the layout does not shift. A null view leaves the flag unchanged.
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }

    final Audio83083 activity;
}
