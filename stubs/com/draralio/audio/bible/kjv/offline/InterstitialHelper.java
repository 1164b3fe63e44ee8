/*
 * Stand-in for the interstitial ad loader around Google Mobile Ads' InterstitialAd (the SDK is not
 * linked): no ad is ever loaded, so there is no state to update, no load to retry and no next ad to
 * load after one is dismissed.
 */
package com.draralio.audio.bible.kjv.offline;

final class InterstitialHelper extends InterstitialHelperBase {

    /** The network's interstitial ad; null while none is loaded. */
    Object interstitialAd;

    void updateAdState() {
    }

    void scheduleRetry() {
    }

    void onAdDismissed() {
    }
}
