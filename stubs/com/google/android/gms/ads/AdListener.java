/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served by the registries
 * this project builds from). Only the callbacks that the project overrides; nothing calls them,
 * since no ad network is linked.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
