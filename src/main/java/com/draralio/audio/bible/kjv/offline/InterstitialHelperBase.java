package com.draralio.audio.bible.kjv.offline;

import android.content.Context;

/**
 * What stays pending while an interstitial ad is on screen: the context it was shown from and the
 * track to play again once it closes.
 */
class InterstitialHelperBase {

    /** The context the ad was shown from; null while no ad is on screen. */
    static Context adContext;

    /** The track to play again after the ad; null when none waits. */
    static AudioItem pendingItem;

    /** True while a play request waits for the ad to close. */
    static boolean pendingPlayFlag;

    /** True when playback is to resume once the ad closes. */
    static boolean resumeAfterAd;

    /** The resume is being handled now, so it is done only once. */
    static void notifyResumed(Context context) {
        resumeAfterAd = false;
    }
}
