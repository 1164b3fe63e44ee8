/*
 * Stands in for an interstitial that does nothing: it never asks to be shown, binds no view,
 * refuses every show request and reports layout id 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Class NullInterstitialAds.
 */
public final class NullInterstitialAds extends AbstractBanner {

    /**
     * Instantiates a new null interstitial ads.
     */
    public NullInterstitialAds() {
    }

    @Override
    protected final boolean shouldShow() {
        return false;
    }

    @Override
    protected final boolean bindView(Activity activity, View view) {
        return false;
    }

    /**
     * Returning false tells the caller nothing was placed into the container, whatever activity or
     * scroll direction it passes.
     */
    @Override
    public final boolean show(Activity activity, ViewGroup container, ScrollDirection adConfig) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
