package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The activity lifecycle events that the dashboard and every player screen forward, and the
 * hand-over when one screen starts another.
 */
final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /** Called before a new screen is started. */
    static void prepare() {
    }

    /** Runs the start of the next screen. */
    static void runWhenReady(Activity activity, Runnable runnable) {
        runnable.run();
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdNetworkManager.onAttach(activity);
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
        AdNetworkManager.onResume(activity);
    }

    static void onPause(Activity activity) {
        AdNetworkManager.onPause(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
