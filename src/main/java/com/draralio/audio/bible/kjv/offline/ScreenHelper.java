package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;

/**
 * The screen settings applied by every screen at the end of onCreate. The app sets none beyond
 * the manifest's (orientation and keep-screen-on are left to the system).
 */
final class ScreenHelper {

    private ScreenHelper() {
    }

    static void applyTo(Activity activity) {
    }
}
