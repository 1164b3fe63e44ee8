/*
 * Keeps static references to a set of ad network objects and forwards the activity's attach,
 * resume and pause events to each one that is not null, always in the same fixed order. The fields
 * are static, so every manager instance shares the same networks and the same fallback index.
 * attachTo advances that index, searches up to maxFallbackIndex for a network and, if it picks
 * one, links it back to this manager, marks it shown, swaps the given view for the network's
 * layout and binds the network to the new view. release sets the index back to 0, so the next
 * search starts again from the first position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.Activity;
import android.view.View;

/**
 * Holds the ad networks, forwards activity events to them and picks the next
 * fallback network when an ad view is to be filled.
 */
public final class AdNetworkManager implements ViewBinder {

	/**
	 * Compile-time switch: it sets the lower bound inside maxFallbackIndex and gates the only
	 * branch in attachTo that can pick a network.
	 */
	private static final boolean debugMode = false;
	private static final boolean testMode = false;

	private static int networkSlot1 = -1;
	private static int networkSlot2 = -1;
	private static int networkSlot3 = -1;
	private static int networkSlot4 = -1;
	private static int networkSlot5 = -1;
	private static int networkSlot6 = -1;
	private static int networkSlot7 = 0;
	private static int networkSlot8 = -1;
	private static int networkSlot9 = -1;
	private static int networkSlot10 = -1;
	private static int networkSlot11 = -1;
	private static int networkSlot12 = -1;
	private static int networkSlot13 = -1;
	private static int networkSlot14 = -1;
	private static int networkSlot15 = -1;
	private static int networkSlot16 = -1;
	private static int networkSlot17 = -1;
	private static int networkSlot18 = -1;
	private static int networkSlot19 = -1;
	private static int networkSlot20 = -1;
	private static int networkSlot21 = -1;
	private static int networkSlot22 = -1;
	private static int networkSlot23 = -1;
	private static int networkSlot24 = -1;
	private static int networkSlot25 = -1;
	private static int networkSlot26 = -1;
	private static int networkSlot27 = -1;
	private static int networkSlot28 = -1;
	private static int networkSlot29 = -1;
	private static int networkSlot30 = -1;

	/**
	 * The network references are static and start as null; every lifecycle method below skips any
	 * that is still null, so any subset of them can be set.
	 */
	static private FirstAdNetwork firstAdNetwork;

	static private SecondAdNetwork secondAdNetwork;

	static private ThirdAdNetwork thirdAdNetwork;

	static private FourthAdNetwork fourthAdNetwork;

	static private FifthAdNetwork fifthAdNetwork;

	static private SixthAdNetwork sixthAdNetwork;

	static private SeventhAdNetwork seventhAdNetwork;

	/**
	 * attachTo creates this one on first use and reuses the same instance on later calls.
	 */
	static private LeadBoltAdNetwork leadBoltAdNetwork;

	static private NullBanner nullBanner;

	static private NoOpViewHandler noOpViewHandler;

	static private NoOpPlaybackExtension noOpPlaybackExtension;

	static private NoOpHandler noOpHandler;

	static private NullInterstitialAds nullInterstitialAds;

	static private NullBannerAds nullBannerAds;

	static private NoOpPlayerHook noOpPlayerHook;

	/** Current index into network list. Used to rotate ad networks on failure. */
	static private int currentFallbackIndex = 0;

	/** Highest index looked at when searching for a fallback network. */
	static private final int maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);

	static private boolean networkFlag = false;

	static void placeholder() {
	}

	static void checkNetworks() {
		if (firstAdNetwork != null) {
			FirstAdNetwork network = firstAdNetwork;
		}
		if (nullBanner != null) {
			NullBanner network = nullBanner;
		}
		if (nullInterstitialAds != null) {
			NullInterstitialAds network = nullInterstitialAds;
		}
		if (nullBannerAds != null) {
			NullBannerAds network = nullBannerAds;
		}
		if (noOpPlayerHook != null) {
			NoOpPlayerHook network = noOpPlayerHook;
		}
		if (secondAdNetwork != null) {
			SecondAdNetwork network = secondAdNetwork;
		}
		if (leadBoltAdNetwork != null) {
			LeadBoltAdNetwork network = leadBoltAdNetwork;
		}
		if (thirdAdNetwork != null) {
			ThirdAdNetwork network = thirdAdNetwork;
		}
		if (noOpViewHandler != null) {
			NoOpViewHandler network = noOpViewHandler;
		}
		if (fourthAdNetwork != null) {
			FourthAdNetwork network = fourthAdNetwork;
		}
		if (fifthAdNetwork != null) {
			FifthAdNetwork network = fifthAdNetwork;
		}
		if (sixthAdNetwork != null) {
			SixthAdNetwork network = sixthAdNetwork;
		}
		if (noOpHandler != null) {
			NoOpHandler network = noOpHandler;
		}
		if (noOpPlaybackExtension != null) {
			NoOpPlaybackExtension network = noOpPlaybackExtension;
		}
		if (seventhAdNetwork != null) {
			SeventhAdNetwork network = seventhAdNetwork;
		}
	}

	static void checkNetworksAgain() {
		if (firstAdNetwork != null) {
			FirstAdNetwork network = firstAdNetwork;
		}
		if (nullBanner != null) {
			NullBanner network = nullBanner;
		}
		if (nullInterstitialAds != null) {
			NullInterstitialAds network = nullInterstitialAds;
		}
		if (nullBannerAds != null) {
			NullBannerAds network = nullBannerAds;
		}
		if (noOpPlayerHook != null) {
			NoOpPlayerHook network = noOpPlayerHook;
		}
		if (secondAdNetwork != null) {
			SecondAdNetwork network = secondAdNetwork;
		}
		if (leadBoltAdNetwork != null) {
			LeadBoltAdNetwork network = leadBoltAdNetwork;
		}
		if (thirdAdNetwork != null) {
			ThirdAdNetwork network = thirdAdNetwork;
		}
		if (noOpViewHandler != null) {
			NoOpViewHandler network = noOpViewHandler;
		}
		if (fourthAdNetwork != null) {
			FourthAdNetwork network = fourthAdNetwork;
		}
		if (fifthAdNetwork != null) {
			FifthAdNetwork network = fifthAdNetwork;
		}
		if (sixthAdNetwork != null) {
			SixthAdNetwork network = sixthAdNetwork;
		}
		if (noOpHandler != null) {
			NoOpHandler network = noOpHandler;
		}
		if (noOpPlaybackExtension != null) {
			NoOpPlaybackExtension network = noOpPlaybackExtension;
		}
		if (seventhAdNetwork != null) {
			SeventhAdNetwork network = seventhAdNetwork;
		}
	}

	/**
	 * Networks are called in this fixed order, which is not the order the fields are declared in;
	 * onResume and onPause use the same order.
	 */
	static void onAttach(Activity activity) {
		if (firstAdNetwork != null) {
			firstAdNetwork.onAttach(activity);
		}
		if (nullBanner != null) {
			nullBanner.onAttach(activity);
		}
		if (nullInterstitialAds != null) {
			nullInterstitialAds.onAttach(activity);
		}
		if (nullBannerAds != null) {
			nullBannerAds.onAttach(activity);
		}
		if (noOpPlayerHook != null) {
			noOpPlayerHook.onAttach(activity);
		}
		if (secondAdNetwork != null) {
			secondAdNetwork.onAttach(activity);
		}
		if (leadBoltAdNetwork != null) {
			leadBoltAdNetwork.onAttach(activity);
		}
		if (thirdAdNetwork != null) {
			thirdAdNetwork.onAttach(activity);
		}
		if (noOpViewHandler != null) {
			noOpViewHandler.onAttach(activity);
		}
		if (fourthAdNetwork != null) {
			fourthAdNetwork.onAttach(activity);
		}
		if (fifthAdNetwork != null) {
			fifthAdNetwork.onAttach(activity);
		}
		if (sixthAdNetwork != null) {
			sixthAdNetwork.onAttach(activity);
		}
		if (noOpHandler != null) {
			noOpHandler.onAttach(activity);
		}
		if (noOpPlaybackExtension != null) {
			noOpPlaybackExtension.onAttach(activity);
		}
		if (seventhAdNetwork != null) {
			seventhAdNetwork.onAttach(activity);
		}
	}

	/**
	 * Same order and null checks as onAttach, so each network that got onAttach also sees its
	 * resumes.
	 */
	static void onResume(Activity activity) {
		if (firstAdNetwork != null) {
			firstAdNetwork.onResume(activity);
		}
		if (nullBanner != null) {
			nullBanner.onResume(activity);
		}
		if (nullInterstitialAds != null) {
			nullInterstitialAds.onResume(activity);
		}
		if (nullBannerAds != null) {
			nullBannerAds.onResume(activity);
		}
		if (noOpPlayerHook != null) {
			noOpPlayerHook.onResume(activity);
		}
		if (secondAdNetwork != null) {
			secondAdNetwork.onResume(activity);
		}
		if (leadBoltAdNetwork != null) {
			leadBoltAdNetwork.onResume(activity);
		}
		if (thirdAdNetwork != null) {
			thirdAdNetwork.onResume(activity);
		}
		if (noOpViewHandler != null) {
			noOpViewHandler.onResume(activity);
		}
		if (fourthAdNetwork != null) {
			fourthAdNetwork.onResume(activity);
		}
		if (fifthAdNetwork != null) {
			fifthAdNetwork.onResume(activity);
		}
		if (sixthAdNetwork != null) {
			sixthAdNetwork.onResume(activity);
		}
		if (noOpHandler != null) {
			noOpHandler.onResume(activity);
		}
		if (noOpPlaybackExtension != null) {
			noOpPlaybackExtension.onResume(activity);
		}
		if (seventhAdNetwork != null) {
			seventhAdNetwork.onResume(activity);
		}
	}

	/**
	 * Pairs with onResume: the same networks get the pause, in the same order.
	 */
	static void onPause(Activity activity) {
		if (firstAdNetwork != null) {
			firstAdNetwork.onPause(activity);
		}
		if (nullBanner != null) {
			nullBanner.onPause(activity);
		}
		if (nullInterstitialAds != null) {
			nullInterstitialAds.onPause(activity);
		}
		if (nullBannerAds != null) {
			nullBannerAds.onPause(activity);
		}
		if (noOpPlayerHook != null) {
			noOpPlayerHook.onPause(activity);
		}
		if (secondAdNetwork != null) {
			secondAdNetwork.onPause(activity);
		}
		if (leadBoltAdNetwork != null) {
			leadBoltAdNetwork.onPause(activity);
		}
		if (thirdAdNetwork != null) {
			thirdAdNetwork.onPause(activity);
		}
		if (noOpViewHandler != null) {
			noOpViewHandler.onPause(activity);
		}
		if (fourthAdNetwork != null) {
			fourthAdNetwork.onPause(activity);
		}
		if (fifthAdNetwork != null) {
			fifthAdNetwork.onPause(activity);
		}
		if (sixthAdNetwork != null) {
			sixthAdNetwork.onPause(activity);
		}
		if (noOpHandler != null) {
			noOpHandler.onPause(activity);
		}
		if (noOpPlaybackExtension != null) {
			noOpPlaybackExtension.onPause(activity);
		}
		if (seventhAdNetwork != null) {
			seventhAdNetwork.onPause(activity);
		}
	}

	/**
	 * Resets the fallback index so the next search starts from the first network.
	 */
	@Override
	public void release() {
		String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		// attachTo increments the index before it searches, so after this reset the next search
		// starts at index 1, the one after that at 2, and so on.
		currentFallbackIndex = 0;
	}

	/**
	 * Walks the networks after the current fallback index, and binds the first one found
	 * into a layout that replaces the given view.
	 */
	@Override
	public void attachTo(Activity activity, View adView) {
		// Returning here leaves currentFallbackIndex untouched, so a null view does not use up a
		// fallback position.
		if (adView == null) {
			return;
		}
		String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
		String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
		AbstractBanner next = null;
		// The index moves on by one on every call, whether or not a network is picked. For
		// example, from 0 the loop runs i = 1..9. Once the index passes maxFallbackIndex (9), the
		// loop body no longer runs and next stays null.
		currentFallbackIndex++;
		// walk configured networks from current position in list
		for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
			// A network is picked only when debugMode is on and i is -1. The picked index is then
			// stored back into currentFallbackIndex, and the LeadBolt network is created lazily
			// and reused.
			if (debugMode && i == -1) {
				currentFallbackIndex = i;
				if (leadBoltAdNetwork == null) {
					leadBoltAdNetwork = new LeadBoltAdNetwork();
				}
				next = leadBoltAdNetwork;
				String str = "chose LeadBolt, index: " + i;
				break;
			}
		}
		if (next != null) {
			// link the network back to this manager and mark it shown
			next.host = this;
			// shown is set before the layout swap, so the network counts as shown even when
			// ViewReplacer returns null and bindView is never called.
			next.shown = true;
		}

		if (next != null) {
			// The chosen network supplies the layout that replaces adView. bindView runs only when
			// the replacement produced a view, and it gets the new view, not the original one.
			int layoutId = next.getLayoutId();
			// replace the view that holds the ad with the ad
			View newView = ViewReplacer.replaceWithLayout(adView, layoutId);
			if (newView != null) {
				next.bindView(activity, newView);
			}
		}
	}
}
