/*
 * Handles interstitial ad events for InterstitialHelper. A closed ad may resume playback through
 * an AudioService intent, driven by static state on InterstitialHelperBase. A failed load drops
 * the ad and schedules a retry.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final InterstitialHelper interstitial;
	
	InterstitialAdListener(InterstitialHelper helper)
	{
		this.interstitial = helper;
	}
	
	@Override
	public final void onAdClosed()
	{
		// Drop the closed ad
		interstitial.interstitialAd = null;
		
		// Resume playback if requested
		final Context context = InterstitialHelperBase.adContext;
		// Playback resumes only when a context is stored and resumeAfterAd is set. A stored item
		// is sent with the PLAY_IF_PAUSED action; otherwise only pendingPlayFlag is cleared.
		if (context != null && InterstitialHelperBase.resumeAfterAd) {
			InterstitialHelperBase.notifyResumed(context);
			
			if (InterstitialHelperBase.pendingItem != null) {
				final Intent serviceIntent = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.PLAY_IF_PAUSED",
						null, context, AudioService.class);
				
				serviceIntent.putExtra("com.draralio.audio.bible.kjv.offline.extra.AUDIO_ITEM",
						InterstitialHelperBase.pendingItem);
				context.startService(serviceIntent);
				// Clearing the item after the service starts keeps a later close from sending it
				// again.
				InterstitialHelperBase.pendingItem = null;
			} else {
				InterstitialHelperBase.pendingPlayFlag = false;
			}
		}
		
		// Clear references
		InterstitialHelperBase.adContext = null;
		
		// adContext has already been dropped on every close at this point, whether or not playback
		// resumed.
		interstitial.onAdDismissed();
	}
	
	@Override
	public final void onAdFailedToLoad(final int error)
	{
		String message = "onAdFailedToLoad " + error;
		interstitial.updateAdState();
		interstitial.interstitialAd = null;
		interstitial.scheduleRetry();
	}
	
	@Override
	public final void onAdLoaded()
	{
		interstitial.updateAdState();
	}
}
